/*
 * Stand-in for ML Kit's Face (com.google.mlkit:face-detection, not served here): one detected face
 * as the identity SDK reads it. Faces come from whoever detects them (see FaceDetection).
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import androidx.annotation.Nullable;
import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;
    @Nullable private final Float smilingProbability;
    private final List<FaceLandmark> landmarks;

    public Face(Rect boundingBox, float headEulerAngleY, float headEulerAngleZ,
                @Nullable Float smilingProbability, List<FaceLandmark> landmarks) {
        this.boundingBox = boundingBox;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
        this.smilingProbability = smilingProbability;
        this.landmarks = landmarks;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }

    @Nullable
    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public List<FaceLandmark> getAllLandmarks() {
        return landmarks;
    }
}

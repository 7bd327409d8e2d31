/*
 * Stand-in for ML Kit's FaceDetection (com.google.mlkit:face-detection, not served here). Face
 * detection is a model that runs on the device; this stand-in detects no faces, unless faces in
 * view are handed to it with setFacesInView (as a test does), and then finds those in every image.
 */
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FaceDetection {
    private static volatile List<Face> facesInView = Collections.emptyList();

    private FaceDetection() {
    }

    public static void setFacesInView(List<Face> faces) {
        facesInView = new ArrayList<>(faces);
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return image -> Tasks.forResult(facesInView);
    }
}

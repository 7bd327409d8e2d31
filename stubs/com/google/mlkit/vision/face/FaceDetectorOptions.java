/*
 * Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection, not served here):
 * the builder calls the identity SDK makes. The stand-in detector reads none of them.
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    private FaceDetectorOptions() {
    }

    public static class Builder {
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder enableTracking() {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions();
        }
    }
}

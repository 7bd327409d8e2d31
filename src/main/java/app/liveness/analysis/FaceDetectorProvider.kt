/*
 * Lazily builds one ML Kit face detector with fixed options, and returns that same instance on
 * every later read of detector.
 */
package app.liveness.analysis

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

object FaceDetectorProvider {
    private var cachedDetector: FaceDetector? = null

    val detector: FaceDetector
        get() {
            // Once set, the cached client is reused, so the options apply only to the first build.
            if (cachedDetector != null) return cachedDetector as FaceDetector

            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(1)
                .setLandmarkMode(2)
                .setClassificationMode(2)
                .enableTracking()
                .build()

            cachedDetector = FaceDetection.getClient(options)
            return cachedDetector as FaceDetector
        }
}

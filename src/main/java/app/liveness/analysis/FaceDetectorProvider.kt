package app.liveness.analysis

import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

object FaceDetectorProvider {
    private var cachedDetector: FaceDetector? = null

    /**
     * Builds the detector on first access and reuses it afterwards; the lazy check is not
     * synchronised.
     */
    val detector: FaceDetector
        get() {
            if (cachedDetector != null) return cachedDetector as FaceDetector

            val options = FaceDetectorOptions.Builder()
                .e(1)
                .d(2)
                .c(2)
                .b()
                .build()

            cachedDetector = FaceDetection.getClient(options)
            return cachedDetector as FaceDetector
        }
}

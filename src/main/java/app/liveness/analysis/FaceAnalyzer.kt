/*
 * Checks one camera frame for liveness. The bitmap is wrapped as an ML Kit image and run through
 * the face detector, and the single detected face is tested in turn for position, size, tilt and
 * smile. Each check reports to the PipelineObserver and stops at the first failure, so only a face
 * that passes every check yields onSuccess. Detection is asynchronous, so results arrive in the
 * detector task's listeners rather than before process returns.
 */
package app.liveness.analysis

import android.graphics.Bitmap
import android.graphics.PointF
import app.enums.switchmap.LivenessInput
import app.pipeline.Plugin
import app.pipeline.PipelineObserver
import co.galtalor.toolkit.LogMessages
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetector
import logging.LoggingLevel
import logging.Logger
import kotlin.math.abs
import kotlin.math.sqrt

class FaceAnalyzer(
    private val detector: FaceDetector?,
    val listener: PipelineObserver
) : Plugin<LivenessInput> {

    /**
     * When true, the frame passes only with a smiling probability above 0.35; when false, only at
     * or below it.
     */
    var requireSmile = false

    override fun process(inputData: LivenessInput) {
        val bitmap = bitmapOf(inputData)
        if (bitmap == null) {
            listener.onFailure("NULL_BITMAP")
            return
        }

        val image = toInputImage(bitmap)
        detectFaces(image)
    }

    private fun bitmapOf(inputData: LivenessInput): Bitmap? {
        return inputData.bitmap
    }

    private fun detectFaces(image: InputImage) {
        detector?.process(image)
            ?.addOnSuccessListener { faces -> onFacesDetected(faces, image) }
            ?.addOnCanceledListener {
                listener.onFailure()
            }
            ?.addOnCompleteListener { task ->
                if (task.exception != null) {
                    listener.onFailure("NO_FACE_DETECTOR")
                }
                // Runs after every detection, whether it succeeded or failed; a task exception
                // also reports NO_FACE_DETECTOR.
                Logger.logAt("Liveness Camera", LogMessages.DETECTION_COMPLETE, LoggingLevel.VERBOSE)
            }
    }

    fun onFacesDetected(faces: List<Face>, inputImage: InputImage) {
        when {
            // No face and several faces are both rejected with a failure that carries no message.
            faces.size != 1 -> listener.onFailure()
            else -> checkFace(faces[0], inputImage)
        }
    }

    fun toInputImage(bitmap: Bitmap): InputImage {
        // Passed to ML Kit as the bitmap's rotation in degrees.
        val rotation = 270
        return InputImage.fromBitmap(bitmap, rotation)
    }

    // This case validate if user face is on center.
    fun distanceFromCenter(image: InputImage, point: PointF): Double {
        val center = PointF(image.width / 2f, image.height / 2f)
        val xdiff = point.x - center.x
        val ydiff = point.y - center.y
        // For a 480x640 image the center is (240, 320), so a point at (300, 400) is 100 away,
        // inside the 120 limit that checkFace uses.
        return sqrt((xdiff * xdiff).toDouble() + (ydiff * ydiff).toDouble())
    }

    // This case validate if user face width is within the expected share of the image height.
    private fun isFaceSizeOk(face: Face, image: InputImage): Boolean {
        val ratio = face.boundingBox.width() / image.height.toDouble()
        // The bounds are inclusive. With a height of 640, a box 300 wide gives about 0.47 and
        // passes, while 600 gives about 0.94 and 200 gives about 0.31, and both fail.
        return ratio in 0.45..0.85
    }

    // This case validate if user face is not too close.
    private fun isTooClose(face: Face, image: InputImage): Boolean {
        val ratio = face.boundingBox.width() / image.height.toDouble()
        return ratio > 0.85
    }

    // This case validate if user face is centered, well sized, not tilted and smiling as required.
    private fun checkFace(face: Face?, image: InputImage) {
        if (face == null) {
            listener.onFailure()
            return
        }

        val landmarks = face.allLandmarks
        for (lm in landmarks) {
            if (lm.landmarkType == 6) {
                val cpoint = lm.position
                val dist = distanceFromCenter(image, cpoint)
                // The limit is a quarter of the image width, and the loop returns at the first
                // matching landmark that lies outside it.
                if (dist > (0.25 * image.width)) {
                    listener.onFailure("POSITION_ERROR")
                    return
                }
            }
        }

        if (!isFaceSizeOk(face, image)) {
            // Reached only with a ratio outside 0.45 to 0.85, so any ratio not above 0.85 is below
            // 0.45 and is reported as too far.
            if (isTooClose(face, image)) {
                listener.onFailure("TOO_CLOSE_ERROR")
            } else {
                listener.onFailure("TOO_FAR_ERROR")
            }
            return
        }

        // Yaw or roll beyond 18 degrees in either direction fails.
        if (abs(face.headEulerAngleY) > 18 || abs(face.headEulerAngleZ) > 18) {
            listener.onFailure("TILTED_FACE_ERROR")
            return
        }

        if (face.smilingProbability!! > 0.35f) {
            if (requireSmile) {
                listener.onSuccess()
            } else {
                listener.onFailure()
            }
        } else {
            if (requireSmile) {
                listener.onFailure("NON_SMILING_ERROR")
            } else {
                listener.onSuccess()
            }
        }
    }
}

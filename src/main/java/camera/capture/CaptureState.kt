/*
 * Pairs a capture stage with an optional message, used to start and report capture.
 */
package camera.capture

class CaptureState(val state: CaptureStage, val message: String? = null) {
    enum class CaptureStage {
        CHECKING_QUALITY,
        HOLD_STEADY,
        FALLBACK,
        SAVING,
        SUCCESS
    }
}

package app.liveness.camera

/**
 * One phase of the selfie capture; errorType tells why the face was not accepted.
 */
class LivenessCameraState(val state: CameraPhase, val errorType: String? = null) {
    enum class CameraPhase {
        PREPARING,
        SEARCHING,
        HOLD_STEADY,
        NEUTRAL_CAPTURE,
        CHALLENGE_CAPTURE,
        SUCCESS
    }
}

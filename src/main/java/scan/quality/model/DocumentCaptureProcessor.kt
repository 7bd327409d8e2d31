package scan.quality.model

import app.pipeline.PipelineObserver
import camera.capture.CaptureState
import camera.capture.CaptureState.CaptureStage
import scan.quality.bridge.QualityNativeBridge
import scan.quality.bridge.QualityProcessor

/**
 * Automatic document capture: frames are checked until one passes, the document must then keep
 * passing for HOLD_TIME_MS before the picture is taken (SAVING), and a saved picture ends in
 * SUCCESS. In fallback mode the user takes the picture and its save ends in SUCCESS.
 */
class DocumentCaptureProcessor(private val listener: Listener) : PipelineObserver {

    interface Listener {
        fun onStateChanged(state: CaptureState)
    }

    private val qualityProcessor = QualityProcessor(QualityNativeBridge.instance, this)
    private var stage = CaptureStage.CHECKING_QUALITY
    private var running = false
    private var holdSince = -1L

    private fun setState(state: CaptureState) {
        stage = state.state
        listener.onStateChanged(state)
    }

    fun start(state: CaptureState) {
        running = true
        setState(state)
    }

    fun stop() {
        running = false
    }

    /**
     * Drops a hold or a pending picture and checks frames again; fallback mode stays.
     */
    fun cancelProcessing() {
        holdSince = -1
        if (stage != CaptureStage.FALLBACK) {
            stage = CaptureStage.CHECKING_QUALITY
        }
    }

    fun setFallbackMode(enabled: Boolean) {
        if (enabled) {
            setState(CaptureState(CaptureStage.FALLBACK))
        }
    }

    fun processFrame(input: FrameInput) {
        if (running && (stage == CaptureStage.CHECKING_QUALITY || stage == CaptureStage.HOLD_STEADY)) {
            qualityProcessor.process(input)
        }
    }

    override fun onSuccess() {
        when (stage) {
            CaptureStage.CHECKING_QUALITY -> {
                holdSince = System.nanoTime() / 1000000
                setState(CaptureState(CaptureStage.HOLD_STEADY))
            }
            CaptureStage.HOLD_STEADY -> {
                if (System.nanoTime() / 1000000 - holdSince > HOLD_TIME_MS) {
                    setState(CaptureState(CaptureStage.SAVING))
                }
            }
            CaptureStage.SAVING, CaptureStage.FALLBACK -> setState(CaptureState(CaptureStage.SUCCESS))
            CaptureStage.SUCCESS -> {}
        }
    }

    override fun onFailure(type: String) {
        if (stage == CaptureStage.CHECKING_QUALITY || stage == CaptureStage.HOLD_STEADY) {
            holdSince = -1
            setState(CaptureState(CaptureStage.CHECKING_QUALITY, type))
        }
    }

    companion object {
        private const val HOLD_TIME_MS = 1000
    }
}

package scan.quality.bridge

import app.pipeline.PipelineObserver
import scan.quality.model.FrameInput

/**
 * Checks one frame and reports success, or the failing issue's name, to the observer. A missing
 * frame is not checked.
 */
class QualityProcessor(
    private val bridge: QualityNativeBridge,
    private val observer: PipelineObserver
) {
    fun process(input: FrameInput) {
        val frame = input.frame ?: return
        val issue = bridge.check(frame)
        if (issue == null) observer.onSuccess() else observer.onFailure(issue.name)
    }
}

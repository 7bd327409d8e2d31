/*
 * Passes or fails a liveness frame on its supplied head pose angles alone, reporting to the
 * PipelineObserver; the bitmap is ignored.
 */
package app.liveness.analysis

import app.enums.switchmap.LivenessInput
import app.pipeline.Plugin
import app.pipeline.PipelineObserver
import kotlin.math.abs

class HeadPoseAnalyzer(val listener: PipelineObserver) : Plugin<LivenessInput> {

    override fun process(inputData: LivenessInput) {
        val angles = getAngles(inputData)
        if (angles == null) {
            // Absent angles count as a pass.
            listener.onSuccess()
            return
        }

        // Fails when any of the three head pose angles exceeds 2.5.
        if ((abs(angles[0]) > 2.5) ||
            (abs(angles[1]) > 2.5) ||
            (abs(angles[2]) > 2.5)) {
            // Angles [1.0, -3.0, 0.5] fail here because the absolute value of -3.0 is above the
            // limit; at least three entries are expected.
            listener.onFailure()
        } else {
            listener.onSuccess()
        }
    }

    private fun getAngles(inputData: LivenessInput): Array<Float>? {
        return inputData.angles
    }
}

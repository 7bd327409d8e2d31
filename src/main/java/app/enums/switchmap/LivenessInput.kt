package app.enums.switchmap

import android.graphics.Bitmap

/**
 * Input for the liveness analyzers: the captured bitmap and the head pose angles.
 */
class LivenessInput(
    val bitmap: Bitmap?,
    val angles: Array<Float>?
)

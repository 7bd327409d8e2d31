package app.animation.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData

/**
 * Plays a list of image files as a looping animation.
 */
interface FrameAnimator {
    val bitmap: LiveData<Bitmap?>
    val state: LiveData<AnimationState>

    fun prepare()

    fun start(framePaths: List<String>, width: Int, height: Int)

    fun pause()

    fun resume()
}

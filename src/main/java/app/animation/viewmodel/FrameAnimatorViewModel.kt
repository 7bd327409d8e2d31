package app.animation.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.image.ImageProcessor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FrameAnimatorViewModel : ViewModel(), FrameAnimator {

    private val _bitmap = MutableLiveData<Bitmap?>()
    override val bitmap: LiveData<Bitmap?> get() = _bitmap

    private val _state = MutableLiveData<AnimationState>()
    override val state: LiveData<AnimationState> get() = _state

    private val frames = mutableListOf<Bitmap>()
    private var index = 0
    private var job: Job? = null
    private var loadingJob: Job? = null

    /**
     * Posted, so a caller that prepares again from its state observer waits for the next loop.
     */
    override fun prepare() {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch(Dispatchers.Main) {
            _state.value = AnimationState.LOADING
        }
    }

    /**
     * Decodes the frames that exist, sized to the preview, and plays them.
     */
    override fun start(framePaths: List<String>, width: Int, height: Int) {
        loadingJob?.cancel()
        job?.cancel()
        frames.clear()
        framePaths.filter { File(it).exists() }.forEach {
            frames.add(ImageProcessor.decodeSampledFile(it, width, height))
        }
        _state.value = AnimationState.PLAYING
        resume()
    }

    override fun pause() {
        job?.cancel()
        if (_state.value == AnimationState.PLAYING) {
            _state.value = AnimationState.PAUSED
        }
    }

    override fun resume() {
        if (frames.isEmpty()) return
        if (_state.value == AnimationState.PAUSED) {
            _state.value = AnimationState.PLAYING
        }
        job?.cancel()
        job = viewModelScope.launch {
            while (isActive) {
                _bitmap.value = frames[index % frames.size]
                index++
                delay(FRAME_TIME_MS)
            }
        }
    }

    companion object {
        private const val FRAME_TIME_MS = 150L
    }
}

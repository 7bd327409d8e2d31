/*
 * Drives automatic document capture. start creates the processor once, starts it in the fallback
 * or quality-checking stage, and launches a loop that every 500 ms may switch on fallback and then
 * passes the latest frame to the processor. The view supplies frames through setImageFrame and
 * timestamps through markFrameTime. Fallback turns on only when the remote flag allows it and no
 * timestamp was marked within the timeout. Processor state changes reach stateLiveData through
 * onStateChanged, and savePicture writes to the path set earlier with setPictureFilePath.
 */
package camera.capture

import android.graphics.Bitmap
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.galtalor.sdk.configs.RemoteConfigsProvider
import app.files.impl.DefaultFilesRepository
import app.files.usecase.ImageSaver
import scan.quality.model.DocumentCaptureProcessor
import scan.quality.model.FrameInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.opencv.core.Mat

class CaptureViewModel(
    private val saveFileUseCase: ImageSaver = ImageSaver(DefaultFilesRepository.instance)
) : ViewModel(), DocumentCaptureProcessor.Listener {

    private var processor: DocumentCaptureProcessor? = null
    private var processingJob: Job? = null
    private var imageFrame: Mat? = null
    private var fallbackEnabled: Boolean = false
    private var pictureFilePath: String = ""

    /**
     * Monotonic milliseconds derived from System.nanoTime, not wall-clock time; until
     * markFrameTime runs, isTimedOut measures from -1.
     */
    private var lastFrameTimeMs: Long = -1

    private val _stateLiveData: MutableLiveData<CaptureState> = MutableLiveData()
    val stateLiveData: LiveData<CaptureState>
        get() = _stateLiveData

    val isFallbackEnabled: Boolean
        get() = fallbackEnabled

    /**
     * No line in this class clears the flag once it is set, and while it is set markFrameTime
     * stops updating the timestamp.
     */
    private fun enableFallbackIfTimedOut() {
        if (RemoteConfigsProvider.useDocumentFallback &&
            !fallbackEnabled &&
            isTimedOut()
        ) {
            fallbackEnabled = true
            processor?.setFallbackMode(true)
        }
    }

    private fun createFrameInput() = FrameInput(imageFrame)

    /**
     * Example: with fallbackTriggerTime 5 the timeout is 5000 ms, so a frame marked at 10000 ms
     * makes this true from 15000 ms on.
     */
    private fun isTimedOut(): Boolean =
        System.nanoTime() / 1000000 - lastFrameTimeMs >= AUTO_CAPTURE_TIMEOUT_MS

    fun cancelProcessing() {
        processingJob?.cancel()
        processingJob = null
        processor?.cancelProcessing()
    }

    fun createProcessor(listener: DocumentCaptureProcessor.Listener): DocumentCaptureProcessor =
        DocumentCaptureProcessor(listener)

    fun dispatchByApiLevel(under23: () -> Unit, over23: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            under23()
        } else {
            over23()
        }
    }

    fun start() {
        // The processor is reused across stop and start, so its listener stays this ViewModel.
        processor ?: run {
            processor = createProcessor(this)
        }
        // A restart after fallback was enabled resumes directly in FALLBACK.
        if (fallbackEnabled) {
            processor?.start(CaptureState(CaptureState.CaptureStage.FALLBACK))
        } else {
            processor?.start(CaptureState(CaptureState.CaptureStage.CHECKING_QUALITY))
        }
        processingJob = launchProcessingJob()
    }

    fun stop() {
        processingJob?.cancel()
        processingJob = null
        processor?.stop()
        // The loop is cancelled before the processor is stopped, and pending processor work is
        // cancelled after it.
        processor?.cancelProcessing()
    }

    fun markFrameTime() {
        if (!fallbackEnabled) {
            lastFrameTimeMs = System.nanoTime() / 1000000
        }
    }

    // Every 500 ms: check the fallback timeout, then hand the latest frame to the processor
    fun launchProcessingJob(): Job {
        // GlobalScope ties the loop to neither the ViewModel nor viewModelScope, so only stop or
        // cancelProcessing end it.
        return GlobalScope.launch {
            delay(500)
            while (true) {
                enableFallbackIfTimedOut()
                // Passes whatever Mat was last set, which may be null or the same frame as on the
                // previous tick.
                processor?.apply { processFrame(createFrameInput()) }
                delay(500)
            }
        }
    }

    fun savePicture(picture: Bitmap, onPictureSaved: () -> Unit) {
        // Runs on the IO dispatcher, so onPictureSaved is called off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                saveFileUseCase.saveImage(picture, pictureFilePath)
                processor?.onSuccess()
                onPictureSaved()
            } catch (exception: Exception) {
                processor?.cancelProcessing()
            }
        }
    }

    fun setPictureFilePath(pictureFilePath: String) {
        this.pictureFilePath = pictureFilePath
    }

    fun setImageFrame(imageFrame: Mat) {
        this.imageFrame = imageFrame
    }

    override fun onStateChanged(state: CaptureState) {
        // postValue accepts calls from any thread; several posts before the main thread runs
        // deliver only the last.
        _stateLiveData.postValue(state)
    }

    companion object {
        /**
         * Read once when the companion object initializes; the remote value is in seconds and is
         * converted to milliseconds.
         */
        private val AUTO_CAPTURE_TIMEOUT_MS = RemoteConfigsProvider.fallbackTriggerTime * 1000
    }
}

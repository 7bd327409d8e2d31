/*
 * Shows a captured document image and runs it through a native quality check. loadDocument decodes
 * the file into the bitmap LiveData for display. analyzeDocument converts the image to an OpenCV
 * Mat and passes it to QualityProcessor. Results come back through the PipelineObserver callbacks
 * on this class, and each known failure code is turned into a signal on its own LiveData.
 */
package app.document.preview

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.files.impl.DefaultFilesRepository
import app.files.usecase.BitmapLoader
import app.pipeline.PipelineObserver
import kotlinx.coroutines.launch
import org.opencv.android.Utils
import org.opencv.core.Mat
import scan.quality.bridge.QualityNativeBridge
import scan.quality.bridge.QualityProcessor
import scan.quality.model.FrameInput

class DocumentPreviewViewModel : ViewModel(), PipelineObserver {

    private val bitmapLoader: BitmapLoader by lazy {
        BitmapLoader(DefaultFilesRepository.instance)
    }
    val bitmap: LiveData<Bitmap?> get() = previewBitmap
    private val previewBitmap = MutableLiveData<Bitmap?>()

    /**
     * Created on first use, with this model as observer, so results arrive in onSuccess and
     * onFailure.
     */
    private val qualityProcessor: QualityProcessor by lazy { QualityProcessor(QualityNativeBridge.instance, this) }


    /**
     * Unit values act only as signals: observers react to each emission. postValue lets the
     * callbacks come from any thread.
     */
    val positionError = MutableLiveData<Unit>()
    val reflectionError = MutableLiveData<Unit>()
    val sharpnessError = MutableLiveData<Unit>()
    val darkError = MutableLiveData<Unit>()
    val brightError = MutableLiveData<Unit>()

    override fun onSuccess() {}

    /**
     * Codes that are not listed are ignored, and success posts nothing.
     */
    override fun onFailure(type: String) {
        when (type) {
            "TOO_BRIGHT_ERROR" -> brightError.postValue(Unit)
            "SHARPNESS_ERROR" -> sharpnessError.postValue(Unit)
            "TOO_DARK_ERROR" -> darkError.postValue(Unit)
            "REFLECTION_ERROR" -> reflectionError.postValue(Unit)
            "POSITION_ERROR" -> positionError.postValue(Unit)
        }
    }

    /**
     * A null path clears the preview right away; otherwise the decoded bitmap is posted.
     */
    fun loadDocument(path: String?) {
        viewModelScope.launch {
            if (path != null) {
                val bitmap = bitmapLoader.loadBitmap(path)
                previewBitmap.postValue(bitmap)
            } else {
                previewBitmap.value = null
            }
        }
    }

    fun analyzeDocument(path: String?) {
        // A null path does nothing, so no signal fires.
        if (path != null) {
            val bitmap = bitmapLoader.loadBitmap(path)
            val mat = Mat(bitmap.width, bitmap.height, org.opencv.core.CvType.CV_8UC4)
            // bitmapToMat copies the bitmap's pixels into the four-channel 8-bit Mat before
            // processing.
            Utils.bitmapToMat(bitmap, mat)
            qualityProcessor.process(FrameInput(mat))
        }
    }
}

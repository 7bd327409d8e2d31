/*
 * Saves a bitmap to the given path on the IO dispatcher and posts true to savedLiveData on success
 * or false if saving throws.
 */
package manual.capture

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.files.impl.DefaultFilesRepository
import app.files.usecase.ImageSaver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ManualCaptureViewModelImpl(
    private val saveFileUseCase: ImageSaver = ImageSaver(DefaultFilesRepository.instance)
): ViewModel(), ManualCaptureViewModel {

    override val savedLiveData: MutableLiveData<Boolean> = MutableLiveData()

    override fun savePicture(bitmap: Bitmap, filePath: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                saveFileUseCase.saveImage(bitmap, filePath)
                // postValue is needed because this runs off the main thread; overlapping saves may
                // leave observers with only the latest result.
                savedLiveData.postValue(true)
            } catch (error: Exception) {
                savedLiveData.postValue(false)
            }
        }
    }
}

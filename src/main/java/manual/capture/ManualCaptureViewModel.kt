/*
 * Contract for saving a manually captured bitmap and reporting the outcome through savedLiveData.
 */
package manual.capture

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData

interface ManualCaptureViewModel {

    val savedLiveData: MutableLiveData<Boolean>

    fun savePicture(bitmap: Bitmap, filePath: String)
}

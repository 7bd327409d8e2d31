package emulation.frames

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Emulated document camera: repeats the test image (a drawable resource id) as camera frames.
 */
class DocumentDetector(private val imageTest: Int, private val context: Context) {

    private var image: Bitmap? = null
    private var listener: ((Bitmap) -> Unit)? = null
    private var job: Job? = null

    fun prepare() {
        image = BitmapFactory.decodeResource(context.resources, imageTest)
    }

    fun start() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Default).launch {
            while (isActive) {
                image?.let { listener?.invoke(it) }
                delay(FRAME_TIME_MS)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    fun setOnFrameListener(listener: (Bitmap) -> Unit) {
        this.listener = listener
    }

    companion object {
        private const val FRAME_TIME_MS = 100L
    }
}

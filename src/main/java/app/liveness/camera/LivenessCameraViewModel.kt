package app.liveness.camera

import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.enums.switchmap.LivenessInput
import app.enums.switchmap.LivenessProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Feeds the selfie camera's frames, with the gyroscope's rotation rates as head pose angles, to a
 * LivenessProcessor and publishes its phases and progress.
 */
class LivenessCameraViewModel(private val sensorManager: SensorManager) : LivenessProcessor.Listener,
    SensorEventListener {

    private val _state = MutableLiveData<LivenessCameraState>()
    val state: LiveData<LivenessCameraState> get() = _state

    private val _progress = MutableLiveData<Int>()
    val progress: LiveData<Int> get() = _progress

    private val processor = LivenessProcessor(this)
    private val scope = CoroutineScope(Dispatchers.Default)
    private var angles: Array<Float>? = null
    private var strictTimeoutMs = 0L
    private var startedAt = 0L

    fun setStrictTimeout(timeoutMs: Long) {
        strictTimeoutMs = timeoutMs
    }

    fun resetTimestamp() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun isTimeoutReached(): Boolean = SystemClock.elapsedRealtime() - startedAt > strictTimeoutMs

    fun reset() {
        processor.reset()
    }

    fun start() {
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        processor.setupProcessor()
    }

    fun stop() {
        sensorManager.unregisterListener(this)
        processor.stopProcessing()
    }

    /**
     * Takes one frame as JPEG bytes.
     */
    fun setFrame(jpeg: ByteArray) {
        val input = LivenessInput(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size), angles)
        scope.launch { processor.submitFrame(input) }
    }

    override fun onStateChanged(newState: LivenessCameraState) {
        _state.postValue(newState)
    }

    override fun onProgress(progressValue: Int) {
        _progress.postValue(progressValue)
    }

    override fun onSensorChanged(event: SensorEvent) {
        angles = event.values.toTypedArray()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

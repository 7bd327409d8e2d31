/*
 * Initializes OpenCV, then loads the native sdk library and reports the outcome through three
 * callbacks.
 */
package app.opencv

import android.content.Context
import android.util.Log

fun Context.loadOpenCV(
    onSuccess: () -> Unit,
    onFailure: (UnsatisfiedLinkError) -> Unit,
    onEvent: () -> Unit
) {
    // Status 0 means OpenCV is ready; any other status only reports the event
    fun interceptResponse(status: Int) {
        when (status) {
            0 -> {
                try {
                    // Reached only after OpenCV initialized successfully.
                    System.loadLibrary("galtalor-sdk")
                    onSuccess.invoke()
                } catch (e: UnsatisfiedLinkError) {
                    Log.e("LOAD_SDK", "error when loading galtalor-sdk: ${e.message}")
                    onFailure.invoke(e)
                } finally {
                    onEvent.invoke()
                }
            }
            else -> {
                onEvent.invoke()
            }
        }
    }

    // When OpenCV initializes, onEvent runs after onSuccess or onFailure. When it fails, onEvent
    // runs before onFailure, which receives an UnsatisfiedLinkError with no message.
    if (org.opencv.android.OpenCVLoader.initDebug()) {
        interceptResponse(0)
    } else {
        interceptResponse(255)
        onFailure.invoke(UnsatisfiedLinkError())
    }
}

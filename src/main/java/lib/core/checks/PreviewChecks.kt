package lib.core.checks

import android.app.Activity
import app.opencv.loadOpenCV

/**
 * Loads OpenCV and the native checks of galtalor-sdk before a capture or preview screen uses them.
 * Each entry takes the blocks of its screen: what to run once the libraries are loaded, on a
 * failure, and once loading has ended either way.
 */
object PreviewChecks {

    fun check(activity: Activity, checksPassed: () -> Unit, fallback: () -> Unit, allowSnapshots: () -> Unit) {
        activity.loadOpenCV(onSuccess = allowSnapshots, onFailure = { fallback() }, onEvent = checksPassed)
    }

    fun runChecks(
        activity: Activity,
        onOpenCvInitError: () -> Unit,
        onTfInitError: () -> Unit,
        onAllToolsReady: () -> Unit
    ) {
        activity.loadOpenCV(onSuccess = {}, onFailure = { onOpenCvInitError() }, onEvent = onAllToolsReady)
    }

    fun initialize(
        activity: Activity,
        successBlock: () -> Unit,
        failBlock: () -> Unit,
        checksFailByApplicationBlock: () -> Unit
    ) {
        activity.loadOpenCV(onSuccess = successBlock, onFailure = { failBlock() }, onEvent = checksFailByApplicationBlock)
    }
}

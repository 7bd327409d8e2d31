package co.galtalor.toolkit

/**
 * Detailed log messages, as string resources for Logger.
 */
object LogMessages {
    val DETECTION_COMPLETE = R.string.log_detection_complete
}

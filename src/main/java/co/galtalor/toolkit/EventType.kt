package co.galtalor.toolkit

/**
 * Log messages of SDK events, as string resources for Logger.
 */
object EventType {
    val NO_DOCUMENTS = R.string.log_no_documents
    val SCREEN_OPENED = R.string.log_screen_opened
}

/*
 * Writes string-resource messages to Logcat through one process-wide reference to the Application,
 * which init must set before anything appears. VERBOSE maps to Log.VERBOSE, and every other level,
 * including the REGULAR used by log, maps to Log.INFO.
 */
package logging

import android.app.Application
import android.util.Log

object Logger {
    private var application: Application? = null

    fun log(logContext: String, messageRes: Int) {
        write(logContext, messageRes, LoggingLevel.REGULAR)
    }

    fun logAt(logContext: String, messageRes: Int, loggingLevel: LoggingLevel) {
        write(logContext, messageRes, loggingLevel)
    }

    /**
     * messageRes is the string resource of the message; nothing is written before init.
     */
    private fun write(logContext: String, messageRes: Int, loggingLevel: LoggingLevel) {
        val app = this.application ?: return
        val priority = if (loggingLevel == LoggingLevel.VERBOSE) Log.VERBOSE else Log.INFO
        Log.println(priority, logContext, app.getString(messageRes))
    }

    fun init(context: Application) {
        this.application = context
    }
}

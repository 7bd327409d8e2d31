package app.sdk.core.util.camera

import android.content.Context
import co.galtalor.sdk.configs.RemoteConfigsProvider

/**
 * Time after which a capture counts as timed out and is reported as a fallback capture.
 */
object TimeoutSettings {

    /**
     * In milliseconds: the remote config's fallback trigger time.
     */
    fun strictTimeout(context: Context): Long = RemoteConfigsProvider.fallbackTriggerTime * 1000L
}

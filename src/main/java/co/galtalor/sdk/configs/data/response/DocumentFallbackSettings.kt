/*
 * Gson-mapped fallback switch and trigger time; a missing key leaves false or 0.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class DocumentFallbackSettings(
    @SerializedName("enabled")
    val isEnable: Boolean = false,
    @SerializedName("time_to_trigger")
    val triggerTime: Int = 0
)

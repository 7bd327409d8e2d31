/*
 * Mean-lightness lower and upper thresholds mapped by Gson; missing keys stay 0.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class DocumentLightnessOptions(
    @SerializedName("min_mean_threshold")
    val minMeanThreshold: Float = 0f,
    @SerializedName("max_mean_threshold")
    val maxMeanThreshold: Float = 0f
)

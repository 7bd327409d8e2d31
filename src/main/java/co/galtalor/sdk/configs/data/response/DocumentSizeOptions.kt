/*
 * Five document-size numbers parsed by Gson; @SerializedName maps JSON keys like "margins" onto
 * differently named properties, and absent keys remain 0.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class DocumentSizeOptions(
    @SerializedName("margins")
    val margin: Float = 0f,
    @SerializedName("min_size")
    val minSize: Float = 0f,
    @SerializedName("new_size")
    val newSize: Float = 0f,
    @SerializedName("mean_ratio")
    val meanRatio: Float = 0f,
    @SerializedName("max_delta")
    val maxDelta: Float = 0f
)

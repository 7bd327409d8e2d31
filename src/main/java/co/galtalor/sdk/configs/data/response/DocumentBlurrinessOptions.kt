/*
 * Blur threshold from the JSON "blurriness" object; 0 when the key is absent.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class DocumentBlurrinessOptions(
    @SerializedName("threshold")
    val threshold: Float = 0f
)

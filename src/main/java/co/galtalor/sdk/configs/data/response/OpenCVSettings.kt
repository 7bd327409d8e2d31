/*
 * Groups the four image-check option objects under their JSON keys; each is nullable and stays
 * null when omitted, so readers must handle a missing group.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class OpenCVSettings(
    @SerializedName("doc_size")
    val documentSize: DocumentSizeOptions? = null,
    @SerializedName("reflex")
    val documentReflex: DocumentReflexOptions? = null,
    @SerializedName("lightness")
    val documentLightness: DocumentLightnessOptions? = null,
    @SerializedName("blurriness")
    val documentBlurriness: DocumentBlurrinessOptions? = null
)

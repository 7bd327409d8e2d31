/*
 * Top-level config: optional image-check and fallback groups, plus a new_camera flag that defaults
 * to false when absent.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class RemoteConfig(
    @SerializedName("open_cv")
    val openCVSettings: OpenCVSettings? = null,
    @SerializedName("document_fallback")
    val documentFallback: DocumentFallbackSettings? = null,
    @SerializedName("new_camera")
    val newCamera: Boolean = false
)

/*
 * Wraps the config found under the "remote_configs" key; null when missing.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class RemoteConfigResponsePayload(
    @SerializedName("remote_configs")
    val remoteConfig: RemoteConfig? = null
)

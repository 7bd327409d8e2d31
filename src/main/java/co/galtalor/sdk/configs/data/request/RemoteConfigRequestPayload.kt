/*
 * Wraps Filters under a top-level filters key in the request body.
 */
package co.galtalor.sdk.configs.data.request

import com.google.gson.annotations.SerializedName

data class RemoteConfigRequestPayload(@SerializedName("filters") private val filters: Filters)

/*
 * Retrofit definition of the one call that POSTs filters to remote-configs and returns the parsed
 * configuration.
 */
package co.galtalor.sdk.configs.data

import co.galtalor.sdk.configs.data.request.RemoteConfigRequestPayload
import co.galtalor.sdk.configs.data.response.RemoteConfigResponsePayload

import retrofit2.http.Body
import retrofit2.http.POST

interface RemoteConfigEndpoints {
    @POST("remote-configs")
    suspend fun downloadConfigs(@Body payload: RemoteConfigRequestPayload): RemoteConfigResponsePayload
}

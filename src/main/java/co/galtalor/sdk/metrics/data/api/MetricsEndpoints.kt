/*
 * Declares the two Retrofit metrics calls: behavior events post to metrics/behavior and app and
 * device details post to metrics/technical. Each sends the token in the Authorization header and
 * is answered by a MetricsResponse.
 */
package co.galtalor.sdk.metrics.data.api

import co.galtalor.sdk.metrics.domain.entities.BehaviorMetricsBody
import co.galtalor.sdk.metrics.domain.entities.GeneralMetricsBody
import co.galtalor.sdk.metrics.domain.entities.MetricsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface MetricsEndpoints {

    @POST("metrics/behavior")
    fun sendEvent(
        @Header("Authorization") token: String,
        @Body body: BehaviorMetricsBody
    ): Call<MetricsResponse>

    @POST("metrics/technical")
    fun sendGeneralMetrics(
        @Header("Authorization") token: String,
        @Body body: GeneralMetricsBody
    ): Call<MetricsResponse>
}

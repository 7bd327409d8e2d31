package co.galtalor.sdk.data.api

import co.galtalor.sdk.metrics.data.api.MetricsEndpoints
import sdk.common.core.network.RDClient

/**
 * The SDK backend's file and metrics endpoints.
 */
object ApiClient {

    private const val BASE_URL = "https://sdk-backend.example/"

    fun getFilesEndpoints(): FilesEndpoints? =
        RDClient.buildRetrofit(BASE_URL).create(FilesEndpoints::class.java)

    fun metricsEndpoints(): MetricsEndpoints? =
        RDClient.buildRetrofit(BASE_URL).create(MetricsEndpoints::class.java)
}

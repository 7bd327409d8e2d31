/*
 * Holds the metrics reply, exposing its private success flag through isSuccess.
 */
package co.galtalor.sdk.metrics.domain.entities

data class MetricsResponse(private val success: Boolean) {

    val isSuccess: Boolean get() = success
}

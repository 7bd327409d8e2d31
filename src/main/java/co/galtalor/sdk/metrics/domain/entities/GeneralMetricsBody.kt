/*
 * Body for the technical metrics call: a session id plus a nested block of app and device details
 * whose JSON keys are set in snake_case through SerializedName.
 */
package co.galtalor.sdk.metrics.domain.entities

import com.google.gson.annotations.SerializedName

class GeneralMetricsBody(
    private val sessionId: String,
    val metrics: GeneralMetrics
) {

    class GeneralMetrics(
        @SerializedName("app_id") val appId: String,
        @SerializedName("app_version") val appVersion: String,
        @SerializedName("device_platform") val devicePlatform: String,
        @SerializedName("device_brand") val deviceBrand: String,
        @SerializedName("device_model") val deviceModel: String,
        @SerializedName("os_version") val osVersion: String,
        @SerializedName("sdk_version") val sdkVersion: String,
        @SerializedName("request_type") val requestType: String
    )
}

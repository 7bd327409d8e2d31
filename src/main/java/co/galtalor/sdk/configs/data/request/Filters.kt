/*
 * Request filters that describe the app and device. Gson writes each private field under its
 * snake_case key, and the OS platform is sent as device_platform.
 */
package co.galtalor.sdk.configs.data.request

import com.google.gson.annotations.SerializedName

data class Filters(
    @SerializedName("app_id") private val appId: String,
    @SerializedName("app_version") private val appVersion: String,
    @SerializedName("device_platform") private val osPlatform: String,
    @SerializedName("device_brand") private val deviceBrand: String,
    @SerializedName("device_model") private val deviceModel: String,
    @SerializedName("os_version") private val osVersion: String,
    @SerializedName("sdk_version") private val sdkVersion: String,
    @SerializedName("request_type") private val connectionType: String)

package app.device

import android.app.Application
import android.net.ConnectivityManager
import android.os.Build

/**
 * Describes the app and the device for the SDK's metrics and remote configs. The SDK's init sets
 * the application; until then there is nothing to describe and buildRequestBody returns null.
 */
class DeviceInfo private constructor() {

    var application: Application? = null

    @Suppress("DEPRECATION")
    fun buildRequestBody(): Map<String, Any>? {
        val app = application ?: return null
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, 0)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        return mapOf(
            "app_id" to app.packageName,
            "app_version" to (packageInfo.versionName ?: ""),
            "device_platform" to "android",
            "device_brand" to Build.BRAND,
            "device_model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "sdk_version" to Build.VERSION.SDK_INT.toString(),
            "request_type" to (connectivity?.activeNetworkInfo?.typeName?.lowercase() ?: "none")
        )
    }

    companion object {
        @JvmStatic
        val instance = DeviceInfo()
    }
}

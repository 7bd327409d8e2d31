/*
 * Holds process-wide settings: an OpenCV threshold array, a camera flag and document fallback
 * values, each with a built-in default. initRemoteConfigs builds filters from app and device
 * metrics, posts them to the backend and hands any response to updateConfigs. updateConfigs
 * replaces only the sections the response contains. Code that reads the getters before the
 * download finishes sees the defaults, and a failed download leaves the defaults in place.
 */
package co.galtalor.sdk.configs

import android.util.Log

import co.galtalor.sdk.configs.data.RemoteConfigEndpoints
import co.galtalor.sdk.configs.data.request.Filters
import co.galtalor.sdk.configs.data.request.RemoteConfigRequestPayload
import co.galtalor.sdk.configs.data.response.OpenCVSettings
import co.galtalor.sdk.configs.data.response.RemoteConfigResponsePayload

import app.metrics.MetricsTracker
import sdk.common.core.network.RDClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit

object RemoteConfigsProvider {

    /**
     * Length of the OpenCV array, where each entry is looked up by the ordinal of a ConfigsKey.
     */
    private const val MAX_CONFIG_SETS = 12
    private const val FEATURE_FLAG_BASE_URL = "https://sdk-backend.example/"
    /**
     * These defaults stay until a download replaces the whole array. The getter returns this array
     * itself, not a copy.
     */
    private var OPENCV_CONFIGS =
        floatArrayOf(
            30F,
            290F,
            600F,
            1.41F,
            0.2F,
            250F,
            500F,
            20F,
            0.9F,
            80F,
            240F,
            40F)
    private var USE_NEW_CAMERA = false
    private var USE_DOCUMENT_FALLBACK = true
    private var FALLBACK_TRIGGER_TIME = 30

    @JvmStatic
    val fallbackTriggerTime: Int
        get() = FALLBACK_TRIGGER_TIME

    @JvmStatic
    val openCvConfigs: FloatArray
        get() = OPENCV_CONFIGS

    @JvmStatic
    val useDocumentFallback: Boolean
        get() = USE_DOCUMENT_FALLBACK

    @JvmStatic
    fun setUseDocumentFallback(boolean: Boolean){
        USE_DOCUMENT_FALLBACK = boolean
    }

    /**
     * Fields are swapped one at a time, so a reader running concurrently may briefly see a mix of
     * old and new values. A section the response leaves out keeps its current values.
     */
    private fun updateConfigs(newConfigPayload: RemoteConfigResponsePayload){
        // A response with no remoteConfig section changes nothing.
        val remoteConfig = newConfigPayload.remoteConfig ?: return
        remoteConfig.openCVSettings?.let { OPENCV_CONFIGS = it.toOpenCvConfigs() }
        // Unlike the optional sections, this flag is overwritten by every response that has a
        // remoteConfig.
        USE_NEW_CAMERA = remoteConfig.newCamera
        remoteConfig.documentFallback?.let {
            USE_DOCUMENT_FALLBACK = it.isEnable
            FALLBACK_TRIGGER_TIME = it.triggerTime
        }
    }

    // Flattens the remote OpenCV settings into an array indexed by ConfigsKey ordinal
    private fun OpenCVSettings.toOpenCvConfigs() = OPENCV_CONFIGS.copyOf(MAX_CONFIG_SETS).apply {
        // The writes go into a copy of the current array. A section left null keeps its present
        // values, and a reader holding the old array never sees a half-filled one.
        documentSize?.let {
            this[ConfigsKey.DOC_IMAGE_MARGIN.ordinal] = it.margin
            this[ConfigsKey.DOC_IMAGE_MIN_SIZE.ordinal] = it.minSize
            this[ConfigsKey.DOC_IMAGE_NEW_SIZE.ordinal] = it.newSize
            this[ConfigsKey.DOC_IMAGE_MEAN_RATIO.ordinal] = it.meanRatio
            this[ConfigsKey.DOC_IMAGE_MAX_DELTA.ordinal] = it.maxDelta
        }
        documentReflex?.let {
            this[ConfigsKey.REFLEX_THRESHOLD.ordinal] = it.threshold
            this[ConfigsKey.REFLEX_MIN_AREA.ordinal] = it.minArea
            this[ConfigsKey.REFLEX_MAX_DIST.ordinal] = it.maxDist
            this[ConfigsKey.REFLEX_INSIDE_DOC.ordinal] = it.insideDocs
        }
        documentLightness?.let {
            this[ConfigsKey.LIGHT_MIN_MEAN_THRESHOLD.ordinal] = it.minMeanThreshold
            this[ConfigsKey.LIGHT_MAX_MEAN_THRESHOLD.ordinal] = it.maxMeanThreshold
        }
        documentBlurriness?.let {
            this[ConfigsKey.BLURR_THRESHOLD.ordinal] = it.threshold
        }
    }

    /**
     * Returns the launched Job without waiting for it. It runs on the main dispatcher, and the
     * suspend Retrofit call waits without blocking that thread, so the new values are applied on
     * the main thread.
     */
    @JvmStatic
    fun initRemoteConfigs() = GlobalScope.launch(Dispatchers.Main) {

        // Any failure here, from collecting metrics to a network or HTTP error, is logged and
        // becomes null, so the current values stay.
        val remoteConfigResponse: RemoteConfigResponsePayload? = try {

            val generalMetrics =
                MetricsTracker.buildGeneralMetrics()?.metrics

            val retrofit: Retrofit = RDClient.buildRetrofit(FEATURE_FLAG_BASE_URL)
            val remoteConfigEndpointCalls =
                retrofit.create(RemoteConfigEndpoints::class.java)

            // A missing metric gets a default value instead of stopping the request. requestType
            // is sent as the connection type.
            val filters = Filters(
                appId = generalMetrics?.appId ?: "",
                appVersion = generalMetrics?.appVersion ?: "",
                connectionType = generalMetrics?.requestType ?: "",
                deviceBrand = generalMetrics?.deviceBrand ?: "",
                deviceModel = generalMetrics?.deviceModel ?: "",
                osPlatform = generalMetrics?.devicePlatform ?: "",
                osVersion = generalMetrics?.osVersion ?: "",
                sdkVersion = generalMetrics?.sdkVersion ?: ""
            )

            val remoteConfigRequestPayload = RemoteConfigRequestPayload(filters)

            remoteConfigEndpointCalls.downloadConfigs(remoteConfigRequestPayload)
        } catch (exception: Throwable) {
            Log.e(RemoteConfigsProvider::class.simpleName, exception.toString())
            null
        }

        remoteConfigResponse?.run {
            updateConfigs(this)
        }
    }
}

/*
 * Records actions, flows, quality flags and screen views as MetricsEvent objects and uploads them
 * with a shared session id and API key. Each track method builds a property map, then
 * dispatchEvent queues an upload through postEvent and notifies the optional listener. The
 * callback classes retry failed uploads by calling back in with one attempt fewer. resetSession
 * starts a new session id and sends a device summary built by buildGeneralMetrics.
 */
package app.metrics

import co.galtalor.sdk.data.api.ApiClient
import co.galtalor.sdk.metrics.domain.entities.BehaviorMetricsBody
import co.galtalor.sdk.metrics.domain.entities.GeneralMetricsBody
import co.galtalor.sdk.metrics.domain.entities.MetricsResponse
import app.device.DeviceInfo
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

internal object MetricsTracker {

    /**
     * Told of each event synchronously on the dispatching thread, whether or not the upload later
     * succeeds.
     */
    var listener: EventListener? = null
    /**
     * Created when the object is first used and replaced by resetSession; every event body and
     * general metrics body carries it.
     */
    var sessionId: UUID = UUID.randomUUID()
    var apiKey: String = ""

    /**
     * With 3 attempts an event is sent at most three times: a first try plus up to two retries.
     * The listener is called right after the upload is queued, not after it completes.
     */
    private fun dispatchEvent(event: MetricsEvent) {
        postEvent(event, 3)
        listener?.onEvent(event)
    }

    private fun currentTimestamp(): String {
        val calendar: Calendar = Calendar.getInstance()
        // Z appends the local zone offset as a sign and four digits; Locale.US keeps the digits
        // ASCII on any device locale.
        val datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
        val formatter = SimpleDateFormat(datePattern, Locale.US)
        return formatter.format(calendar.time)
    }

    // Resends the event with one attempt fewer when sending fails
    internal class BehaviorCallback(
        private val attempts: Int,
        private val event: MetricsEvent
    ) : Callback<MetricsResponse> {
        /**
         * A network failure uses up one attempt; at attempts 1 this calls postEvent with 0, which
         * sends nothing.
         */
        override fun onFailure(call: Call<MetricsResponse>, t: Throwable) {
            MetricsTracker.postEvent(event, attempts - 1)
        }

        override fun onResponse(
            call: Call<MetricsResponse>,
            response: Response<MetricsResponse>
        ) {
            // Retries only when a body arrived and its isSuccess is not true; a response without a
            // body ends the chain.
            if (response.body() != null && response.body()?.isSuccess != true) {
                MetricsTracker.postEvent(event, attempts - 1)
            }
        }

    }

    /**
     * Trace: dispatchEvent passes 3, failures pass 2 and then 1, and a call with 0 stops here.
     * Nothing is sent when metricsEndpoints() or sendEvent returns null.
     */
    private fun postEvent(event: MetricsEvent, attempts: Int) {
        if (attempts > 0) {
            ApiClient.metricsEndpoints()?.let {
                it.sendEvent(
                    this.apiKey,
                    BehaviorMetricsBody(sessionId.toString(), listOf(event))
                )
                    ?.enqueue(BehaviorCallback(attempts, event))
            }
        }
    }

    private fun postGeneralMetrics(attempts: Int) {
        // Built before the attempts check, so even a final call with 0 attempts reads the device
        // data.
        val postData = buildGeneralMetrics()
        if (attempts > 0 && postData != null) {
            ApiClient.metricsEndpoints()?.let {
                it.sendGeneralMetrics(this.apiKey, postData)
                    ?.enqueue(GeneralMetricsCallback(attempts))
            }
        }
    }

    /**
     * A null device map, a missing key or a non-String value makes a cast throw; the catch turns
     * that into null and postGeneralMetrics then skips the upload.
     */
    fun buildGeneralMetrics(): GeneralMetricsBody? {
        val deviceData = DeviceInfo.instance.buildRequestBody()
        return try {
            GeneralMetricsBody(
                this.sessionId.toString(),
                GeneralMetricsBody.GeneralMetrics(
                    deviceData?.get("app_id") as String,
                    deviceData["app_version"] as String,
                    deviceData["device_platform"] as String,
                    deviceData["device_brand"] as String,
                    deviceData["device_model"] as String,
                    deviceData["os_version"] as String,
                    deviceData["sdk_version"] as String,
                    deviceData["request_type"] as String
                )
            )
        } catch (e: Exception) {
            null
        }
    }

    // Resends the general metrics with one attempt fewer when sending fails
    internal class GeneralMetricsCallback(private val attempts: Int) : Callback<MetricsResponse> {
        override fun onFailure(call: Call<MetricsResponse>, t: Throwable) {
            MetricsTracker.postGeneralMetrics(attempts - 1)
        }

        override fun onResponse(
            call: Call<MetricsResponse>,
            response: Response<MetricsResponse>
        ) {
            // Same rule as BehaviorCallback: only a returned body whose isSuccess is not true
            // leads to another try.
            if (response.body() != null && response.body()?.isSuccess != true) {
                MetricsTracker.postGeneralMetrics(attempts - 1)
            }
        }
    }

    fun trackAction(actionName: String) {
        val timestamp = currentTimestamp()
        val properties = mutableMapOf<String, Any>()
        properties["actionName"] = actionName
        properties["sessionId"] = sessionId.toString()
        properties["time"] = timestamp

        dispatchEvent(
            MetricsEvent("Action").apply {
                this.properties = properties
            }
        )
    }

    fun trackFlow(flowStatus: String, flowName: String) {
        val timestamp = currentTimestamp()
        val properties = mutableMapOf<String, Any>()
        properties["flowStatus"] = flowStatus
        properties["flowName"] = flowName
        properties["sessionId"] = sessionId.toString()
        properties["time"] = timestamp

        dispatchEvent(
                MetricsEvent("Flow").apply {
                    this.properties = properties
                }
        )
    }

    fun trackFlowWithProperties(flowStatus: String, flowName: String, extraProperties: Map<String, Any>?) {
        val timestamp = currentTimestamp()
        val properties = mutableMapOf<String, Any>()
        properties["flowStatus"] = flowStatus
        properties["flowName"] = flowName
        properties["sessionId"] = sessionId.toString()
        properties["time"] = timestamp
        // Extras are copied last, so a key such as "time" or "flowName" in extraProperties
        // overwrites the built-in value.
        extraProperties?.forEach {
            properties[it.key] = it.value
        }

        dispatchEvent(
            MetricsEvent("Flow").apply {
                this.properties = properties
            }
        )
    }

    /**
     * The caller's map is changed in place and becomes the event's property map; unlike the other
     * track methods, no time is added.
     */
    fun trackQuality(flagProperties: MutableMap<String, Any>) {
        flagProperties["qualityName"] = "OpenCvWarnings"
        flagProperties["sessionId"] = sessionId.toString()

        dispatchEvent(
                MetricsEvent("Quality").apply {
                    this.properties = flagProperties
                }
        )
    }

    fun trackScreenView(activityClassName: String) {
        val properties = mutableMapOf<String, Any>()
        // An unknown class name yields the fallback text from ScreenNames instead of an error.
        val screenName = ScreenNames.lookup(activityClassName)
        val timestamp = currentTimestamp()

        properties["screenName"] = screenName
        properties["sessionId"] = sessionId.toString()
        properties["time"] = timestamp

        dispatchEvent(
                MetricsEvent("ScreenView").apply {
                    this.properties = properties
                }
        )
    }

    /**
     * Events tracked after this carry the new id; the general metrics upload starts with three
     * attempts.
     */
    fun resetSession() {
        sessionId = UUID.randomUUID()
        postGeneralMetrics(3)
    }

}

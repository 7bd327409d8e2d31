/*
 * Holds a session's behavior events for the metrics call, with a Gson serializer that turns each
 * MetricsEvent into a flat JSON object.
 */
package co.galtalor.sdk.metrics.domain.entities

import app.metrics.MetricsEvent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class BehaviorMetricsBody(
    private var sessionId: String,
    private var events: List<MetricsEvent>
) {

    /**
     * Writes "name" first, then one property per entry. A sessionId entry is dropped, and values
     * that are not String, Boolean, Long or Int are left out without error, so a Double or a
     * nested map never reaches the JSON.
     */
    object GaltalorEventSerializer : JsonSerializer<MetricsEvent> {

        override fun serialize(
            src: MetricsEvent,
            typeOfSrc: Type,
            context: JsonSerializationContext?
        ): JsonElement {
            val jsonObject = JsonObject()

            jsonObject.addProperty("name", src.name)

            src.properties.forEach { entry ->
                if (entry.key == "sessionId") return@forEach

                when (val value = entry.value) {
                    is String -> jsonObject.addProperty(entry.key, value)
                    is Boolean -> jsonObject.addProperty(entry.key, value)
                    is Long -> jsonObject.addProperty(entry.key, value)
                    is Int -> jsonObject.addProperty(entry.key, value)
                }
            }

            return jsonObject
        }
    }
}

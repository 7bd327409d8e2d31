/*
 * Holds one named metrics event with a property map and renders it as JSON.
 */
package app.metrics

import org.json.JSONObject

class MetricsEvent(val name: String) {

    var properties: MutableMap<String, Any> = mutableMapOf()

    /**
     * The output has the shape {name, properties:{...}}; an empty map gives an empty properties
     * object.
     */
    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("properties", JSONObject().apply {
                properties.forEach { property ->
                    put(property.key, property.value)
                }
            })
        }
    }

    override fun toString(): String {
        return this.toJSON().toString()
    }

}

/*
 * Receives each MetricsEvent the tracker dispatches, after its upload is queued.
 */
package app.metrics

interface EventListener {

    fun onEvent(metricDict: MetricsEvent)

}

/*
 * Callbacks that tell a pipeline whether a step succeeded or failed.
 */
package app.pipeline

interface PipelineObserver {
    fun onSuccess()
    fun onFailure(type: String = "")
}

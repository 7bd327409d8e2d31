/*
 * Receives a pipeline's final outcome; a failure can carry a type string, which is empty by
 * default.
 */
package app.pipeline

interface PipelineListener {
    fun onSuccess()
    fun onFailure(type: String = "")
}

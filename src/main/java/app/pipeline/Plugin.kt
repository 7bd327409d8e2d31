/*
 * One processing step that receives the pipeline's input.
 */
package app.pipeline

interface Plugin<T> {
    fun process(input: T)
}

/*
 * A process that is started once with an input of type T.
 */
package app.pipeline

interface Pipeline<T> {
    fun start(input: T)
}

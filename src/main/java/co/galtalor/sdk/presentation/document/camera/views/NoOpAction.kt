/*
 * A private no-argument function object that does nothing when invoked; it is visible only within
 * this file.
 */
package co.galtalor.sdk.presentation.document.camera.views

private object NoOpAction : () -> Unit {
    override fun invoke() {
        // No Op
    }
}

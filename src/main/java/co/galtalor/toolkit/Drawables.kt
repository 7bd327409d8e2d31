package co.galtalor.toolkit

/**
 * Drawables of the flow screens.
 */
object Drawables {
    val stepPassed = R.drawable.ic_step_passed
}

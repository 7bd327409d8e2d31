package co.galtalor.toolkit

/**
 * String resources of the flow screens.
 */
object Strings {
    val firstStepAction = R.string.flow_first_step_action
    val secondStepAction = R.string.flow_second_step_action
    val thirdStepAction = R.string.flow_third_step_action
    val disabledStepPrefix = R.string.flow_disabled_step_prefix
    val passedStepPrefix = R.string.flow_passed_step_prefix
    val defaultStepText = R.string.flow_default_step_text
}

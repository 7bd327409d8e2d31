package co.galtalor.toolkit

/**
 * View ids of the flow screens.
 */
object Ids {
    val toolbar = R.id.toolbar
    val actionButton = R.id.flow_action_button
    val firstStep = R.id.flow_first_step
    val secondStep = R.id.flow_second_step
    val thirdStep = R.id.flow_third_step
    val stepIcon = R.id.flow_step_icon
    val stepText = R.id.flow_step_text
    val stepSpacer = R.id.flow_step_spacer
}

package co.galtalor.toolkit

/**
 * Step icon sizes of the flow screen, for three steps and for two.
 */
object Dimens {
    val threeStepsIconSize = R.dimen.flow_three_steps_icon_size
    val twoStepsIconSize = R.dimen.flow_two_steps_icon_size
}

package co.galtalor.toolkit

/**
 * The FlowStepView attributes.
 */
object Styleables {
    val flowStepView = R.styleable.FlowStepView
    val flowStepViewIcon = R.styleable.FlowStepView_stepIcon
    val flowStepViewIconWidth = R.styleable.FlowStepView_stepIconWidth
    val flowStepViewIconHeight = R.styleable.FlowStepView_stepIconHeight
    val flowStepViewText = R.styleable.FlowStepView_stepText
    val flowStepViewShowSpacer = R.styleable.FlowStepView_stepShowSpacer
}

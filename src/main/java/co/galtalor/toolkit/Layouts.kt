package co.galtalor.toolkit

/**
 * Layouts of the flow screens.
 */
object Layouts {
    val activityFlowManager = R.layout.activity_flow_manager
    val viewFlowStep = R.layout.view_flow_step
}

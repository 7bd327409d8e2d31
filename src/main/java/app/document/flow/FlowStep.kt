/*
 * Stages that StepViewModel.nextStep walks through until it reaches COMPLETE.
 */
package app.document.flow

enum class FlowStep {
    DOCUMENT_STEP,
    LIVENESS_STEP,
    SEND_STEP,
    COMPLETE
}

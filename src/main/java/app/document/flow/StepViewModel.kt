/*
 * Drives the session's stage order and remembers the chosen document kind. Both are saved in the
 * SavedStateHandle, the stage under "STATE_KEY" and the kind under "DOCUMENT_STEP_KEY". The
 * SessionFlow sets the starting stage. Saved values found in init then replace both constructor
 * defaults, so a recreated model resumes where it stopped. nextStep and updateDocumentStep each
 * write their change back at once.
 */
package app.document.flow

import android.app.Activity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.document.model.DocumentKind
import co.galtalor.toolkit.flow.model.SessionFlow

class StepViewModel(
    private val flow: SessionFlow,
    documentStep: DocumentKind? = null,
    private val savedHandle: SavedStateHandle = SavedStateHandle()
) : ViewModel(),
    StepController {
    /**
     * A LIVENESS flow starts at LIVENESS_STEP and never passes through document capture; every
     * other flow starts at DOCUMENT_STEP.
     */
    override val state: MutableLiveData<FlowStep> =
        if (flow == SessionFlow.LIVENESS) {
            MutableLiveData(FlowStep.LIVENESS_STEP)
        } else {
            MutableLiveData(FlowStep.DOCUMENT_STEP)
        }

    override var documentStep: DocumentKind? = documentStep
        private set

    init {
        // Saved values win over the constructor's starting point.
        savedHandle.get<FlowStep>("STATE_KEY")?.let { state.value = it }
        savedHandle.get<DocumentKind>("DOCUMENT_STEP_KEY")?.let { this.documentStep = it }
    }

    /**
     * In a COMPLETE flow the order is DOCUMENT_STEP, LIVENESS_STEP, SEND_STEP, COMPLETE; other
     * flows go from DOCUMENT_STEP straight to SEND_STEP. COMPLETE, or a null state, results in
     * COMPLETE.
     */
    override fun nextStep() {
        state.value = when (state.value) {
            FlowStep.DOCUMENT_STEP -> if (flow == SessionFlow.COMPLETE) FlowStep.LIVENESS_STEP else FlowStep.SEND_STEP
            FlowStep.LIVENESS_STEP -> FlowStep.SEND_STEP
            FlowStep.SEND_STEP -> FlowStep.COMPLETE
            else -> FlowStep.COMPLETE
        }
        savedHandle.set("STATE_KEY", state.value)
    }

    /**
     * Saving here means a restored model takes this kind over the constructor argument.
     */
    override fun updateDocumentStep(documentStep: DocumentKind) {
        this.documentStep = documentStep
        savedHandle.set("DOCUMENT_STEP_KEY", documentStep)
    }

    /**
     * create passes documentStep through reflection, so a null kind reaches the constructor as
     * null.
     */
    class Factory(
        private val flow: SessionFlow,
        private val documentStep: DocumentKind?,
        activity: Activity
    ) : AbstractSavedStateViewModelFactory(activity as SavedStateRegistryOwner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T = modelClass
            .getConstructor(SessionFlow::class.java, DocumentKind::class.java, SavedStateHandle::class.java)
            .newInstance(flow, documentStep, handle)
    }
}

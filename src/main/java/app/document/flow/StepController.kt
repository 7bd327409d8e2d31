/*
 * Contract for moving the session flow forward and recording the document kind being captured.
 */
package app.document.flow

import androidx.lifecycle.MutableLiveData
import app.document.model.DocumentKind

interface StepController {
    val state: MutableLiveData<FlowStep>
    val documentStep: DocumentKind?

    fun nextStep()

    fun updateDocumentStep(documentStep: DocumentKind)
}

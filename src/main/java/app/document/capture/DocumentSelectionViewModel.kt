/*
 * Holds the user's RG-or-CNH choice as a SelectionState and saves it under "STATE_KEY" in the
 * SavedStateHandle, so the choice survives recreation. requestCode and selectedDocument are not
 * stored. They are worked out from the current state on every read, so they always match it.
 */
package app.document.capture

import android.app.Activity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.document.model.DocumentKind

class DocumentSelectionViewModel(private val savedHandle: SavedStateHandle = SavedStateHandle()) : ViewModel(),
    DocumentSelection {
    override val state: MutableLiveData<SelectionState> = MutableLiveData()

    /**
     * 10 for RG, 11 for CNH, and -1 while the state is INITIAL or null.
     */
    override val requestCode: Int
        get() = when (state.value) {
            SelectionState.RG_SELECTED -> 10
            SelectionState.CNH_SELECTED -> 11
            else -> -1
        }

    /**
     * Null until selectRg or selectCnh has been called.
     */
    override val selectedDocument: DocumentKind?
        get() = when (state.value) {
            SelectionState.RG_SELECTED -> DocumentKind.RG
            SelectionState.CNH_SELECTED -> DocumentKind.CNH
            else -> null
        }

    init {
        // Restores the saved selection, or starts from INITIAL and saves it.
        if (savedHandle.get<SelectionState>("STATE_KEY") != null) {
            state.setValue(savedHandle.get("STATE_KEY"))
        } else {
            state.setValue(SelectionState.INITIAL)
            savedHandle.set("STATE_KEY", state.value)
        }
    }

    /**
     * Repeated or mixed calls overwrite the state, so the last selection wins, and each one is
     * saved at once.
     */
    override fun selectRg() {
        state.setValue(SelectionState.RG_SELECTED)
        savedHandle.set("STATE_KEY", state.value)
    }

    override fun selectCnh() {
        state.setValue(SelectionState.CNH_SELECTED)
        savedHandle.set("STATE_KEY", state.value)
    }
    /**
     * The Activity must be a SavedStateRegistryOwner or the cast throws; the registry's handle
     * restores the saved selection.
     */
    class Factory(activity: Activity) : AbstractSavedStateViewModelFactory(
        activity as SavedStateRegistryOwner,
        null
    ) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T = modelClass
            .getConstructor(SavedStateHandle::class.java)
            .newInstance(handle)
    }
}

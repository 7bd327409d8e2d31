/*
 * Contract for choosing between RG and CNH, with the choice exposed as LiveData.
 */
package app.document.capture

import androidx.lifecycle.MutableLiveData
import app.document.model.DocumentKind

interface DocumentSelection {
    val state: MutableLiveData<SelectionState>
    val selectedDocument: DocumentKind?
    val requestCode: Int

    fun selectRg()

    fun selectCnh()
}

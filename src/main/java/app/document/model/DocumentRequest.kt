/*
 * Names the document type to capture; filePath starts null until DocumentCaptureLauncher sets it.
 */
package app.document.model

import co.galtalor.toolkit.model.DocumentType

class DocumentRequest(val docType: DocumentType) {
    var filePath: String? = null
}

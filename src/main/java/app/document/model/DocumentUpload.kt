/*
 * Wraps one upload payload so it can be collected for sending.
 */
package app.document.model

import co.galtalor.sdk.data.api.upload.DocumentUpload as DocumentPayload

class DocumentUpload(val payload: DocumentPayload)

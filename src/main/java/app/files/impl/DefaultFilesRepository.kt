/*
 * A single shared FilesRepository that hands file work to a local data source and uploads to a
 * remote one. init creates both sources, so it must run before any other member is used; otherwise
 * the lateinit fields throw. sendDocuments wraps every stored file of each requested type in a
 * payload and passes the whole list to the remote source in one call.
 */
package app.files.impl

import android.app.Application
import android.graphics.Bitmap
import app.document.model.DocumentUpload
import app.files.api.FilesRepository
import co.galtalor.sdk.data.api.upload.DocumentUpload as DocumentPayload
import co.galtalor.toolkit.EventType
import co.galtalor.toolkit.model.DocumentType
import co.galtalor.toolkit.model.ProgressListener
import data.local.FilesDataSource
import data.local.LocalFilesDataSource
import data.local.UploadDataSource
import data.remote.UploadDataSourceImpl
import logging.Logger
import java.io.File
import java.util.Queue

object DefaultFilesRepository : FilesRepository {

    private lateinit var localDataSource: FilesDataSource
    private lateinit var remoteDataSource: UploadDataSource

    val instance: DefaultFilesRepository get() = this

    override fun loadBitmap(filePath: String): Bitmap = localDataSource.loadBitmap(filePath)

    override fun getFileQueue(docType: DocumentType, count: Int): Queue<File> = localDataSource.createFiles(docType, count)

    override fun getFile(docType: DocumentType): File = localDataSource.getFile(docType.docName)

    override suspend fun saveBitmap(bitmap: Bitmap, filePath: String) {
        localDataSource.save(bitmap, filePath)
    }

    override fun sendDocuments(progressListener: ProgressListener, docs: List<DocumentType>?) {
        val uploads = mutableListOf<DocumentUpload>()

        // Nothing is uploaded when there are no document types; the attempt is only logged.
        docs?.takeIf { it.isNotEmpty() }?.let { docTypes ->
            docTypes.forEach { docType ->
                localDataSource.listFiles(docType).forEach { file ->
                    val data = DocumentPayload.create(file, docType)
                    uploads.add(DocumentUpload(data))
                }
            }
            remoteDataSource.upload(uploads, progressListener)
        } ?: Logger.log("Sending data", EventType.NO_DOCUMENTS)
    }

    /**
     * Calling init again replaces both data sources; the auth key goes only to the remote source.
     */
    fun init(authKey: String, application: Application) {
        localDataSource = LocalFilesDataSource(application)
        remoteDataSource = UploadDataSourceImpl(authKey)
    }
}

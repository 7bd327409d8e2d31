/*
 * Sends a batch of document images as one multipart request: a JSON metadata body describing each
 * file that exists on disk, plus one file part for each of those files. upload stores the listener
 * and passes the payloads to uploadPayloads, which builds the metadata, body and parts and then
 * enqueues the call asynchronously. Progress comes back through onProgress, because every
 * FileRequestBody gets this object as its listener. The final result arrives through
 * UploadResponseCallback. The shared counters make order matter: buildParts resets and fills
 * totalBytes before enqueueUpload resets uploadedBytes.
 */
package data.remote

import app.metrics.MetricsTracker
import app.document.model.DocumentUpload
import co.galtalor.sdk.data.api.FilesEndpoints
import co.galtalor.sdk.data.api.ApiClient
import co.galtalor.sdk.data.api.upload.DocumentUpload as FilePayload
import co.galtalor.sdk.data.api.upload.FileRequestBody
import co.galtalor.toolkit.model.ProgressListener as UploadListener
import data.local.UploadDataSource
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Callback

internal class UploadDataSourceImpl(private val authKey: String) : UploadDataSource,
    FileRequestBody.ProgressListener {

    /**
     * Set by upload; enqueueUpload dereferences it with !!, so upload has to run before
     * uploadPayloads.
     */
    private var progressListener: UploadListener? = null
    private var totalBytes = 0L
    private var uploadedBytes = 0L

    override fun upload(files: List<DocumentUpload>, progressListener: UploadListener) {
        this.progressListener = progressListener
        val payload = files.map { it.payload }
        uploadPayloads(payload)
    }

    /**
     * Adds the bytes reported by a request body and reports the running fraction of totalBytes,
     * clamped to 0..1: 30,000 of 120,000 bytes reports 0.25, and any count past the total reports
     * 1.
     */
    override fun onProgress(bytes: Int) {
        uploadedBytes += bytes

        progressListener?.onProgress(
            (uploadedBytes.toFloat() / totalBytes)
                .coerceAtLeast(0f)
                .coerceAtMost(1f)
        )
    }

    fun uploadPayloads(payloads: List<FilePayload>) {
        val payloadJson = buildPayloadJson(payloads)
        val endpoints = ApiClient.getFilesEndpoints()
        val body = buildRequestBody(payloadJson)
        val parts = buildParts(payloads)

        enqueueUpload(endpoints!!, body, parts)
    }

    private fun enqueueUpload(
        endpoints: FilesEndpoints,
        body: RequestBody,
        parts: List<MultipartBody.Part>
    ) {
        // Reset here, after buildParts has fixed totalBytes, so progress for this request starts
        // at zero.
        uploadedBytes = 0
        // The MetricsTracker session id goes along with the auth key. The call returns at once,
        // and the outcome is delivered to UploadResponseCallback.
        endpoints
            .uploadFiles(authKey, body, MetricsTracker.sessionId.toString(), parts)
            .enqueue(createCallback(progressListener!!))
    }

    private fun buildPayloadJson(payloads: List<FilePayload>): JSONObject {
        val filesArray = JSONArray()

        payloads.forEach { doc ->
            if (doc.file.exists()) {
                filesArray.put(
                    buildFileJson(
                        "file_${doc.name}",
                        doc.category.code,
                        doc.subCategory.code,
                        doc.tag.code
                    )
                )
            }
        }

        val payloadJson = JSONObject()

        try {
            payloadJson.put("files", filesArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return payloadJson
    }

    private fun buildFileJson(
        fileName: String,
        category: String,
        subCategory: String,
        tag: String
    ): JSONObject {
        val fileJson = JSONObject()
        try {
            // Empty fields are left out rather than sent blank: category A with an empty
            // sub-category and tag yields only name, type file and category.
            if (fileName.isNotEmpty()) {
                fileJson.put("name", fileName)
            }
            fileJson.put("type", "file")
            if (category.isNotEmpty()) {
                fileJson.put("category", category)
            }
            if (subCategory.isNotEmpty()) {
                fileJson.put("sub_category", subCategory)
            }
            if (tag.isNotEmpty()) {
                fileJson.put("tag", tag)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return fileJson
    }

    private fun buildRequestBody(payloadJson: JSONObject): RequestBody {
        val json = payloadJson.toString()
        // The JSON metadata is sent as a separate body labelled multipart/form-data, alongside the
        // file parts.
        return json.toRequestBody("multipart/form-data".toMediaTypeOrNull())
    }

    private fun buildParts(payloads: List<FilePayload>): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        totalBytes = 0

        payloads.forEach { doc ->
            if (doc.file.exists()) {
                parts.add(createPart(doc.file))
            }
        }

        return parts
    }

    private fun createCallback(progressListener: UploadListener): Callback<ResponseBody> {
        return UploadResponseCallback(progressListener)
    }

    private fun createPart(file: File): MultipartBody.Part {
        val requestFile = FileRequestBody(file, this)
        // Adds this file's reported length to the total that onProgress divides by.
        totalBytes += requestFile.contentLength()

        return MultipartBody.Part.createFormData(
            "file_" + file.name,
            "file_" + file.name + ".jpg",
            requestFile
        )
    }

}

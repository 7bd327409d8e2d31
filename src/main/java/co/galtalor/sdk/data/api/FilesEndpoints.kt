/*
 * Declares a Retrofit call that posts a multipart upload to "file": the token goes in the
 * Authorization header, followed by a META_INFOS part, the session id and the file parts.
 */
package co.galtalor.sdk.data.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface FilesEndpoints {

    @Multipart
    @POST("file")
    fun uploadFiles(
        @Header("Authorization") token: String,
        @Part("META_INFOS") mediaType: RequestBody,
        @Part("sessionId") sessionId: String,
        @Part files: List<MultipartBody.Part>
    ): Call<ResponseBody>
}

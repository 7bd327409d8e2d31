/*
 * Turns the Retrofit outcome of an upload into one listener call: onSuccess with the response's
 * token field, or onFailure with a short reason. Only status 200 with a body counts as success, so
 * any other status is reported as a failure. A body without a token string is reported as Can't
 * parse json, and an unreadable body as Can't read response. Network or call errors reach
 * onFailure with the throwable's message.
 */
package data.remote

import android.util.Log
import co.galtalor.toolkit.model.ProgressListener as UploadListener
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UploadResponseCallback(private val progressListener: UploadListener) :
    Callback<ResponseBody> {

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d("RetrofitDs", t.message)
        progressListener.onFailure("Empty response - error: ${t.message}")
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            if (response.body() != null && response.code() == 200) {
                val responseText = response.body()?.string()
                val jsonObject = JSONObject(responseText)
                val uploadId = jsonObject.getString("token")

                progressListener.onSuccess(uploadId)
            } else {
                progressListener.onFailure("Empty response - status code ${response.code()}")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            progressListener.onFailure("Can't parse json")
        } catch (e: IOException) {
            e.printStackTrace()
            progressListener.onFailure("Can't read response")
        }
    }
}

/*
 * Four reflex-check numbers mapped by Gson from snake_case keys such as min_area and inside_docs;
 * each absent key stays 0.
 */
package co.galtalor.sdk.configs.data.response

import com.google.gson.annotations.SerializedName

data class DocumentReflexOptions(
    @SerializedName("threshold")
    val threshold: Float = 0f,
    @SerializedName("min_area")
    val minArea: Float = 0f,
    @SerializedName("max_dist")
    val maxDist: Float = 0f,
    @SerializedName("inside_docs")
    val insideDocs: Float = 0f
)

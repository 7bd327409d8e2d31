package co.galtalor.toolkit.model

/**
 * Reports one upload: progress as a fraction from 0 to 1, then either the result id or an error.
 */
interface ProgressListener {
    fun onProgress(progress: Float)
    fun onSuccess(resultId: String?)
    fun onFailure(errorMessage: String?)
}

/*
 * Lifecycle of one upload: in progress, finished, or failed.
 */
package app.document.capture

enum class UploadState {
    SENDING, COMPLETE, ERROR
}

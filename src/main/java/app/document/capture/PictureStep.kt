/*
 * Capture progress for a front-and-back document, with ERROR marking a failed load.
 */
package app.document.capture

enum class PictureStep {
    INITIAL,
    FRONT_PICTURE_TAKEN,
    BOTH_PICTURES_TAKEN,
    ERROR
}

package co.galtalor.toolkit

/**
 * String resources shared by the capture screens.
 */
object ToolkitStrings {
    val camera_permission_denied = R.string.camera_permission_denied
}

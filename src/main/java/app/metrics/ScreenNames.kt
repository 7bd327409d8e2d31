/*
 * Maps an activity's simple class name to the screen name reported in ScreenView events. The fixed
 * table is filled once, when the object is first used.
 */
package app.metrics

internal object ScreenNames {

    private val screenNames = mutableMapOf<String, String>()

    init {
        screenNames["FlowManagerActivity"] = "Steps"
        screenNames["DocumentSelectorActivity"] = "ChooseDocument"
        screenNames["DocumentSideSelectorActivity"] = "DocumentFrontBack"
        screenNames["DocumentCaptureActivity"] = "DocumentCapture"
        screenNames["ManualDocumentCaptureActivity"] = "ManualDocumentCapture"
        screenNames["LivenessActivity"] = "LivenessCapture"
        screenNames["DocumentPreviewActivity"] = "PreviewDocument"
        screenNames["LivenessPreviewActivity"] = "PreviewLiveness"
        screenNames["SendDataActivity"] = "Send"
        screenNames["TutorialActivity"] = "Tutorial"
    }

    /**
     * Matching is exact and case-sensitive, so "LivenessActivity" gives "LivenessCapture", while a
     * qualified name falls back to "ActivityNameNotFound".
     */
    fun lookup(activityClassName: String) = screenNames[activityClassName] ?: "ActivityNameNotFound"

}

package scan.quality.bridge

import co.galtalor.toolkit.GaltaLorNativeCV
import org.opencv.core.Mat
import scan.quality.model.ScanQualityIssue

/**
 * Runs the native document checks of galtalor-sdk on a frame.
 */
class QualityNativeBridge private constructor() {

    /**
     * Null when the frame passes every check; the native code answers 0, or the issue's ordinal
     * plus one.
     */
    fun check(frame: Mat): ScanQualityIssue? {
        val code = GaltaLorNativeCV.checkDocument(frame.nativeObjAddr)
        return if (code == 0) null else ScanQualityIssue.values()[code - 1]
    }

    companion object {
        val instance = QualityNativeBridge()
    }
}

package scan.quality.model

/**
 * Why a document frame failed the quality checks; the names are the failure types the checks
 * report.
 */
enum class ScanQualityIssue {
    POSITION_ERROR,
    SHARPNESS_ERROR,
    TOO_DARK_ERROR,
    TOO_BRIGHT_ERROR,
    REFLECTION_ERROR
}

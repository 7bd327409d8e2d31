package co.galtalor.toolkit.flow.model

/**
 * Which steps a capture session holds: the document only, the selfie only, or both.
 */
enum class SessionFlow {
    DOC,
    LIVENESS,
    COMPLETE
}

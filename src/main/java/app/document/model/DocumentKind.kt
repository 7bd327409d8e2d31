/*
 * Lists document kinds; several come as single-side and front-back pairs.
 */
package app.document.model

enum class DocumentKind {
    GENERIC,
    GENERIC_FRONT_BACK,
    TYPIFIED,
    TYPIFIED_FRONT_BACK,
    PROOF_OF_ADDRESS,
    PROOF_OF_ADDRESS_FRONT_BACK,

    RG, CNH, CRLV, CHOOSE
}

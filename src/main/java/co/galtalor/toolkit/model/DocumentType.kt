package co.galtalor.toolkit.model

/**
 * The kinds of file the SDK captures. docName names their files in the app's private storage, and
 * no docName lies inside another, because stored files are listed by docName substring.
 */
enum class DocumentType(val docName: String) {
    GENERIC("generic_full"),
    GENERIC_FRONT("generic_front"),
    GENERIC_BACK("generic_back"),
    TYPIFIED("typified_full"),
    TYPIFIED_FRONT("typified_front"),
    TYPIFIED_BACK("typified_back"),
    PROOF_OF_ADDRESS("poa_full"),
    PROOF_OF_ADDRESS_FRONT("poa_front"),
    PROOF_OF_ADDRESS_BACK("poa_back"),
    RG_FRONT("rg_front"),
    RG_BACK("rg_back"),
    CNH("cnh"),
    LIVENESS_FRAME_SERIOUS("selfie_serious"),
    LIVENESS_FRAME_SMILE("selfie_smile")
}

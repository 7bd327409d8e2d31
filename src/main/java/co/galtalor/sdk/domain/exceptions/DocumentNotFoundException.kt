package co.galtalor.sdk.domain.exceptions

/**
 * A stored document image is missing or cannot be decoded.
 */
class DocumentNotFoundException : Exception()

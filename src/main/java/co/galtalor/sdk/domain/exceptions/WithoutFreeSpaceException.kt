package co.galtalor.sdk.domain.exceptions

/**
 * There is not enough free storage to save an image.
 */
class WithoutFreeSpaceException : Exception()

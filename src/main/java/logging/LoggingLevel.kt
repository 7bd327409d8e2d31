/*
 * Levels for Logger.logAt: MINIMAL and REGULAR both print at INFO, VERBOSE at VERBOSE.
 */
package logging

enum class LoggingLevel {
    MINIMAL,
    REGULAR,
    VERBOSE
}

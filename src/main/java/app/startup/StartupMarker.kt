/*
 * Internal member-less interface with an empty companion object.
 */
package app.startup

internal interface StartupMarker {
    companion object
}

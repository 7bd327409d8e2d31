/*
 * The document the user picked, or INITIAL before any choice.
 */
package app.document.capture

enum class SelectionState {
    INITIAL,
    RG_SELECTED,
    CNH_SELECTED
}

/*
 * Lists five transition styles, from FLOW to FADE, as plain constants.
 */
package app.model.types;

public enum TransitionType {

    FLOW,
    DEPTH,
    ZOOM,
    SLIDE_OVER,
    FADE
}

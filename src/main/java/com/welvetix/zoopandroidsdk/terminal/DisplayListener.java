/*
 * Contract for showing a message with its action and qualifier, or a state.
 */
package com.welvetix.zoopandroidsdk.terminal;

public interface DisplayListener {
    void showMessage(String message, DisplayAction displayAction, String qualifier);
    void showState(String message, DisplayAction displayAction);
}

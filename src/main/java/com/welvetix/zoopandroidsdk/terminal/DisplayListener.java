package com.welvetix.zoopandroidsdk.terminal;

/**
 * Receives text for the terminal display, with a DisplayAction that classifies it.
 */
public interface DisplayListener {
    void showMessage(String message, DisplayAction displayAction, String qualifier);
    default void showMessage(String message, DisplayAction displayAction) {
        showMessage(message, displayAction, null);
    }
    void showState(String message, DisplayAction displayAction);
}

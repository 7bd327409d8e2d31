/*
 * Callbacks signalled when an operation starts, stops and finishes.
 */
package com.welvetix.zoopandroidsdk.terminal;

public interface EcrHandler {
    void onStart();
    void onStop();
    void onFinish();
}

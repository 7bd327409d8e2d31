/*
 * Callbacks that receive a JSON response on accept or on reject.
 */
package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

public interface VirtualTerminalHandler {
    void onAccept(JSONObject response);
    void onReject(JSONObject response);
}

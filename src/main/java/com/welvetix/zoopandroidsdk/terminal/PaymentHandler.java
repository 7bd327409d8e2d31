/*
 * Callbacks for payment open and close, and JSON success or error responses.
 */
package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

public interface PaymentHandler {
    void onOpen();
    void onSuccess(JSONObject response);
    void onClose();
    void onError(JSONObject response);
}

/*
 * Sends a Payload to an Endpoint, reporting results through a typed callback.
 */
package com.nornera.android.core.private_;

import java.util.Map;

public interface Transport<G> {

    void send(final Payload payload, final Endpoint endpoint, final ResponseCallback<G> callback, Map<String, String> headers);

}

/*
 * Holds a request-mode header name and its two values, plus a helper that builds a one-entry
 * header map.
 */
package com.nornera.android.core.private_;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public final class RequestModeHeaders {

    private RequestModeHeaders() {
    }

    public static final String HEADER_REQUEST_MODE = "X-ILM-Request-Mode";

    /**
     * Lint-only constraint; createHeaders stores whatever string it is given.
     */
    @StringDef({RequestMode.MODE_REALTIME, RequestMode.MODE_BULK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMode {

        String MODE_REALTIME = "realtime";
        String MODE_BULK = "bulk";
    }

    /**
     * Returns a new mutable map, so callers can add further headers before sending.
     */
    public static HashMap<String, String> createHeaders(@RequestMode String requestMode) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_REQUEST_MODE, requestMode);
        return headers;
    }
}

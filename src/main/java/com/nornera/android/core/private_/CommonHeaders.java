package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with every payload of the SDK's own servers.
 */
final class CommonHeaders
{
    private CommonHeaders()
    {
    }

    static Map<String, String> create()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }
}

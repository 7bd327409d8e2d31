package com.nornera.android.core.private_;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Event properties of a performed request.
 */
public final class RequestLogMapper
{
    private RequestLogMapper()
    {
    }

    public static Map<String, Serializable> toRequestMap(RequestRecord record)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("url", record.getUrl());
        map.put("method", record.getMethod());
        map.put("status_code", record.getStatusCode());
        map.put("request_size", record.getRequestSize());
        map.put("response_size", record.getResponseSize());
        map.put("duration", record.getDurationMillis());
        if (record.getError() != null)
        {
            map.put("error", record.getError());
        }
        return map;
    }
}

package com.nornera.android.core.private_;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of response bodies.
 */
public final class ResponseBodyParser
{
    public static final ResponseBodyParser jsonParser = new ResponseBodyParser();

    private ResponseBodyParser()
    {
    }

    /**
     * The UTF-8 body as a JSON object.
     */
    public JSONObject parse(byte[] body) throws UnsupportedEncodingException, JSONException
    {
        return new JSONObject(new String(body, "UTF-8"));
    }
}

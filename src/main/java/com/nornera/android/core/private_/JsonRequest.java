package com.nornera.android.core.private_;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw TypedRequest, so parseResponse returns Object, always a JSONObject produced by
 * parseJson.
 */
public abstract class JsonRequest extends TypedRequest
{

    /**
     * Parses the response using a Json parser
     */
    public JSONObject parseJson(byte[] rawData)
            throws UnsupportedEncodingException, JSONException
    {
        // Decoding and JSON errors are not caught here; they propagate to the caller of
        // parseResponse.
        return ResponseBodyParser.jsonParser.parse(rawData);
    }

    /**
     * Parses the response as a json object
     */
    @Override
    public Object parseResponse(byte[] result)
            throws UnsupportedEncodingException, JSONException
    {
        // Delegates so subclasses can override parseJson alone to change how the body is parsed.
        return parseJson(result);
    }

    /**
     * Creates a request with the given response settings
     */
    protected JsonRequest(ResponseParser settings)
    {
        super(settings);
    }

}

package com.nornera.android.core.private_;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class TypedRequest<T> extends BaseRequest<T>
{

    /**
     * Creates an empty request (no settings)
     */
    public TypedRequest()
    {
        super();
    }

    /**
     * Creates a request with the given settings
     *
     * @param settings To be used for the response parse
     */
    public TypedRequest(ResponseParser settings)
    {
        super(settings);
    }

    /**
     * Redeclared abstract so every concrete typed request must build its own HTTP request.
     */
    @Override
    public abstract HttpRequest buildRequest()
            throws RequestBuildException, NetworkException, UnsupportedEncodingException, JSONException;

    /**
     * Redeclared abstract; each subclass decides how the raw bytes become its result type.
     */
    @Override
    public abstract T parseResponse(byte[] result)
            throws ClientException, UnsupportedEncodingException, JSONException;

}

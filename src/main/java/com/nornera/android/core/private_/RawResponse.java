package com.nornera.android.core.private_;

import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Outcome of one request: status, content type and body, or the error that ended it.
 */
public class RawResponse
{
    private static final String TAG = Logger.getTag(RawResponse.class);

    private ResponseBody body;
    private ApiException error;
    private int statusCode;
    private String statusMessage;
    private String contentType;
    private String url;

    public RawResponse(ResponseBody body)
    {
        this.body = body;
    }

    public RawResponse(ApiException error)
    {
        this.error = error;
    }

    /**
     * The body's bytes; null when there is no body.
     */
    public byte[] getBody()
    {
        return body != null ? body.getData() : null;
    }

    public ResponseBody getResponseBody()
    {
        return body;
    }

    public void setBody(ResponseBody body)
    {
        this.body = body;
    }

    public ApiException getError()
    {
        return error;
    }

    public void setError(ApiException error)
    {
        this.error = error;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public boolean isSuccessful()
    {
        return statusCode >= 200 && statusCode < 300;
    }

    public boolean isUnauthorized()
    {
        return statusCode == 401;
    }

    public void logResponse()
    {
        Log.d(TAG, "Response " + statusCode + " " + statusMessage + " from " + url);
        byte[] data = getBody();
        if (data != null && contentType != null && contentType.contains("json"))
        {
            try
            {
                Log.d(TAG, "Response body: " + new String(data, "UTF-8"));
            }
            catch (UnsupportedEncodingException ignored)
            {
                // UTF-8 is always there
            }
        }
    }
}

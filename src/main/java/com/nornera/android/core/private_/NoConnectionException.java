package com.nornera.android.core.private_;

/**
 * The device is offline, so the request was not sent.
 */
public class NoConnectionException extends ApiResponseException
{
    public NoConnectionException()
    {
        super("No network connection");
    }
}

package com.nornera.android.core.private_;

/**
 * A request or task ran out of time.
 */
public class RequestTimeoutException extends UrlException
{
    public RequestTimeoutException(String detailMessage)
    {
        super(detailMessage);
    }

    public RequestTimeoutException(String detailMessage, String url, Throwable throwable)
    {
        super(detailMessage, url, throwable);
    }
}

package com.nornera.android.core.private_;

/**
 * This class wraps an exception thrown when there's a connection error
 */
public class ConnectionException extends ClientException
{
    /**
     * A client-side failure to connect. It is not retriable, because it is an ApiException.
     */
    private static final long serialVersionUID6 = 6679959297712544088L;

    public ConnectionException() {
    }

    public ConnectionException(String detailMessage)
    {
        super(detailMessage);
    }

    public ConnectionException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }
}

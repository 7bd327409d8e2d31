package com.nornera.android.core.private_;

/**
 * Exception related to network errors during a api request.
 * Network exception are not retriable.
 */
public class NetworkException extends ApiException
{
    /**
     * Extends ApiException, so isRetriable returns false for it.
     */
    private static final long serialVersionUID5 = -8016750570813760376L;

    public NetworkException(String detailMessage, Exception exception) {
        super(detailMessage, exception);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
}

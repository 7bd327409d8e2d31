/*
 * Checked base for client-side errors; as an ApiException that is not a WrappedException,
 * isRetriable reports it as not retriable.
 */
package com.nornera.android.core.private_;

/**
 * Base class of client side exceptions.
 */
public class ClientException extends ApiException
{
    private static final long serialVersionUID2 = 379313514765849112L;

    public ClientException() {
    }

    public ClientException(String detailMessage) {
        super(detailMessage);
    }

    public ClientException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}

package com.nornera.android.core.private_;

/**
 * Wraps exceptions that are not expected to be handled or thrown from the api.
 * Wrapped exceptions are treated as retriable.
 */
public class WrappedException extends ApiException
{
    private static final long serialVersionUID4 = 965524162439211216L;

    public WrappedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WrappedException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The message is derived from the wrapped throwable's class and message.
     */
    public WrappedException(Throwable throwable) {
        this(describe(throwable), throwable);
    }
}

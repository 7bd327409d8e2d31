/*
 * Checked exception base that can carry a JSON error payload, plus static helpers that render any
 * throwable as text and decide whether a failure is retriable. describe prefers the message and
 * otherwise walks the cause chain; isRetriable treats ApiException subtypes as final except
 * WrappedException.
 */
package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * Base class for all exceptions related to api errors.
 */
public class ApiException extends Exception
{
    private static final long SERIAL_VERSION = 7852792954976249038L;

    /**
     * Transient, so it is dropped if the exception is serialized; ResponseParser fills it with the
     * whole response that carried the error.
     */
    private transient JSONObject errorPayload;

    public ApiException() {
        super();
    }

    /**
     * With no message but a cause the text nests, e.g. "X: Cause: Y: boom". With neither, or for
     * null, string concatenation yields the throwable's toString or "null".
     */
    public static String describe(Throwable exception) {
        if (exception != null) {
            if (exception.getMessage() != null) {
                return exception.getClass().getSimpleName() + ": " + exception.getMessage();
            } else if (exception.getCause() != null) {
                return exception.getClass().getSimpleName() + ": Cause: " + describe(exception.getCause());
            }
        }
        return "" + exception;
    }

    public String getDescription() {
        return describe(this);
    }

    public JSONObject getErrorPayload()
    {
        return errorPayload;
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * WrappedException and any non-ApiException throwable, null included, return true; every other
     * ApiException returns false.
     */
    public static boolean isRetriable(Throwable e) {
        if (e instanceof WrappedException) {
            // wrapper unknown error class may be retriable
        } else if (e instanceof ApiException) {
            return false;
        }

        return true;
    }

    public ApiException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ApiException(Throwable throwable) { super(throwable); }

    public void setErrorPayload(JSONObject errorPayload)
    {
        this.errorPayload = errorPayload;
    }
}

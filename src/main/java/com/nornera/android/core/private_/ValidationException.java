/*
 * Client-side exception for failed validation; isRetriable reports it as not retriable.
 */
package com.nornera.android.core.private_;

public class ValidationException extends ClientException
{
    private static final long serialVersionUID3 = 5832245813862527327L;

    public ValidationException(String detailMessage) {
        super(detailMessage);
    }

}

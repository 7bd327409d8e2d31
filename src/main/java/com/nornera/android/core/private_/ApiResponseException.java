package com.nornera.android.core.private_;

/**
 * An error already fit to be handed to the caller of a request, passed on unchanged.
 */
public class ApiResponseException extends ApiException
{
    public ApiResponseException(String detailMessage)
    {
        super(detailMessage);
    }
}

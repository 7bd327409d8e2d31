package com.nornera.android.core.private_;

/**
 * The authentication id a call needs is missing.
 */
public class AuthenticationIdException extends ApiException
{
    public AuthenticationIdException(String detailMessage)
    {
        super(detailMessage);
    }
}

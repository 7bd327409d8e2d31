package com.nornera.android.core.private_;

/**
 * The server answered 401.
 */
public class UnauthorizedException extends ApiException
{
    public UnauthorizedException(String detailMessage)
    {
        super(detailMessage);
    }
}

package com.nornera.android.core.private_;

/**
 * Client credentials and the access token issued for them.
 */
public class AuthModel
{
    String clientId;
    String clientSecret;
    String accessToken;
    long expiresIn;
}

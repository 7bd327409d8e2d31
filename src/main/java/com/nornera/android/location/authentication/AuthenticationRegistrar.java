/*
 * Registers the device for authentication with two tokens and reports the result through a
 * listener.
 */
package com.nornera.android.location.authentication;

public interface AuthenticationRegistrar
{
    void register(String recaptchaToken, String attestationToken, AuthenticationRegisterListener authenticationRegisterListener);
}

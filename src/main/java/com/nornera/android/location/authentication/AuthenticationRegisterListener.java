/*
 * Callback that reports whether an authentication registration attempt succeeded.
 */
package com.nornera.android.location.authentication;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public interface AuthenticationRegisterListener
{
    void onSuccess();
    void onFailure();
}

/*
 * Declares three prerequisite checks that run before device registration: the SDK version, the
 * stored authentication ID and whether the location SDK is present.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.AuthenticationIdException;
import com.nornera.android.core.private_.KeyedStore;

public interface ApiValidator {
    void checkSdkVersion();

    void checkAuthenticationId(KeyedStore authenticationId) throws AuthenticationIdException;

    void checkLocationSdk() throws ApiException;
}

/*
 * Carries out the prerequisite checks by delegating to the shared Validator utility and to
 * LocationSdkChecker; checkLocationSdk throws ApiException when the location SDK class cannot be
 * found.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.AuthenticationIdException;
import com.nornera.android.core.private_.KeyedStore;
import com.nornera.android.core.util.Validator;

public class ApiValidatorImpl implements ApiValidator {

    @Override
    public void checkSdkVersion() {
        Validator.sdkVersion();
    }

    @Override
    public void checkLocationSdk() throws ApiException {
        // LocationSdkChecker keeps its answer after the first call, so the class lookup behind
        // this check happens only once per process.
        if (!LocationSdkChecker.isLocationSdkAvailable()) {
            throw new ApiException("Missing com.nornera.android:android-sdk-location");
        }
    }

    @Override
    public void checkAuthenticationId(KeyedStore authenticationId) throws AuthenticationIdException {
        Validator.authenticationIdAccess(authenticationId);
    }
}

/*
 * Receives the outcome of DeviceInfoUploader.upload: either success, or the ApiException from
 * sending.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

public interface DeviceInfoCallback
{

    void onSuccess();

    void onError(ApiException exception);
}

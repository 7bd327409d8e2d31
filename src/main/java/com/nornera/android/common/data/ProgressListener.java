/*
 * Callback for progress updates that carry an ApiException, plus a finish notice.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

public interface ProgressListener
{

    void onProgress(ApiException apiException);

    void onFinish();

}

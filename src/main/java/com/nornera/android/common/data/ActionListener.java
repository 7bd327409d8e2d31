/*
 * Callback with a start notice and a result that carries an ApiException.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ApiException;

public interface ActionListener
{

    void onStart();

    void onResult(ApiException apiException);

}

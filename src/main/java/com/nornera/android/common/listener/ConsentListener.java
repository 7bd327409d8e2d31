/*
 * A single-method callback that receives a ConsentResult.
 */
package com.nornera.android.common.listener;

import com.nornera.android.common.ConsentResult;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public interface ConsentListener
{

    void onConsentResult( ConsentResult consentResult );
}

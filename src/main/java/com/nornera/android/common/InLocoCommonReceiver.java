/*
 * Broadcast receiver that, while the SDK guard is enabled, forwards each intent to the shared
 * CommonReceiver handler together with the pending result from goAsync.
 */
package com.nornera.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.SdkGuard;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.Logger;

@ApiAccess
public class InLocoCommonReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.getTag(InLocoCommonReceiver.class);

    private CommonReceiver receiverHandler;

    @Override
    public final void onReceive(Context context, Intent intent) {

		if (!SdkGuard.isEnabled()) {
			return;
		}

		if (receiverHandler == null) {
			receiverHandler = CommonReceiver.getInstance();
		}

		// goAsync lets the broadcast outlive onReceive until its pending result is finished, which
		// is left to the handler.
		receiverHandler.handleReceive(context, intent, goAsync());
	}
}

/*
 * For every broadcast it receives, passes the context and intent to InAppMessageManager to show
 * any pending in-app message.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.session.InAppMessageManager;

public class UrlBroadcastReceiver extends BroadcastReceiver {

    public static final String[] URLS = {"https://www.app-host.example/userenvironment","https://www.app-host.example/deposito"};

    @Override
    public void onReceive(Context context, Intent intent) {
        new InAppMessageManager(context).showPendingMessage(context, intent);
    }
}

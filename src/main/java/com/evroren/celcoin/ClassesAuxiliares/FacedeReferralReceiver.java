package com.evroren.celcoin.ClassesAuxiliares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every referral broadcast unchanged to a ReferrerReceiver instance.
 */
public class FacedeReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context objContext, Intent objIntent) {

        new ReferrerReceiver().onReceive(objContext,objIntent);

    }
}

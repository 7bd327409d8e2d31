/*
 * Broadcast receiver that hands each referral broadcast to the Adjust SDK. A fresh
 * AdjustReferrerReceiver is created for every broadcast, so no state is kept between calls.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

/**
 * Forwards every referral broadcast unchanged to an AdjustReferrerReceiver instance.
 */
public class FacedeReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context objContext, Intent objIntent) {

        new AdjustReferrerReceiver().onReceive(objContext,objIntent);

    }
}

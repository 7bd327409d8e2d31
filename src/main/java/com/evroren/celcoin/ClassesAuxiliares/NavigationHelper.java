package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Activity;

/**
 * What a screen does after it has gone back.
 */
public class NavigationHelper {

    /**
     * Plays the back transition; called right after onBackPressed.
     */
    public static void onBack(Activity activity) {
        ActivityHelper.transitionBack(activity);
    }
}

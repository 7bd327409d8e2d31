/*
 * Starts and stops LocationService directly with intents instead of a job. schedule sends the
 * intent with a fixed action, and cancel stops the service.
 */
package com.nornera.android.location.detection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.LocationService;

public class LocationServiceScheduler implements LocationScheduler
{
    static final String LOG_TAG = Logger.getTag(LocationServiceScheduler.class);

    @Override
    public void schedule(Context context)
    {
        Intent intent = new Intent(context, LocationService.class);
        intent.setAction("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        startServiceSafely(context, intent);
    }

    @Override
    public void cancel(Context context)
    {
        context.stopService(new Intent(context, LocationService.class));
    }

    /**
     * startService can throw IllegalStateException when the app is not allowed to start a
     * background service, which is why the call is wrapped.
     */
    @SuppressLint("NewApi")
    private void startServiceSafely(Context context, Intent serviceIntent)
    {
        try
        {
            context.startService(serviceIntent);
        } catch (IllegalStateException e)
        {
            // The service could not be started; the failure is ignored.
        }
    }
}

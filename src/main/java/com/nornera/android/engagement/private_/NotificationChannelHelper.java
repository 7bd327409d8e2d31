/*
 * Creates and inspects Android notification channels for engagement notifications. ensureChannel
 * decides which channel id a notification should post to, creating the channel described by a
 * NotificationChannelConfig when the caller's id is null or unknown on the device.
 * isChannelEnabled reports whether notifications would appear: it checks the app-wide switch first
 * and then, on API 26 and above, whether the chosen channel was set to IMPORTANCE_NONE.
 * toAndroidImportance limits the config's importance to the platform's known levels.
 */
package com.nornera.android.engagement.private_;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationManagerCompat;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

public class NotificationChannelHelper
{

    private static final String LOG_TAG = Logger.getTag(NotificationChannelHelper.class);

    public static String ensureChannel(Context context, String providedChannelId, NotificationChannelConfig channelConfig)
    {
        String channelId = channelConfig.getChannelId();
        // Below API 26 there are no channels, so the config's id is returned with no system call;
        // it is also returned when the NotificationManager service is unavailable.
        if (Validator.isAboveOrEqualsAndroid26())
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                // Only the caller's id is looked up. If provided promo has no channel on the
                // device, the config's channel is created and the config id is returned; an
                // existing promo channel is returned unchanged.
                if (providedChannelId == null || notificationManager.getNotificationChannel(providedChannelId) == null)
                {
                    Resources resources = context.getResources();
                    NotificationChannel notificationChannel = new NotificationChannel(
                            channelConfig.getChannelId(),
                            resources.getString(channelConfig.getNameResId()),
                            toAndroidImportance(channelConfig.getImportance())
                    );
                    notificationChannel.setDescription(resources.getString(channelConfig.getDescriptionResId()));
                    // A null vibration flag means vibration off.
                    notificationChannel.enableVibration(channelConfig.getVibrationEnabled() != null ? channelConfig.getVibrationEnabled() : false);
                    notificationManager.createNotificationChannel(notificationChannel);
                    return channelId;
                }
                return providedChannelId;
            }
        }
        return channelId;
    }

    public static boolean isChannelEnabled(Context context, String channelId, String fallbackChannelId)
    {
        // Without the notification support library nothing can be shown, so this reports disabled.
        if (!Validator.hasNotificationLibraryDependencies())
        {
            return false;
        }
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(context);
        boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
        if (isNotificationEnabled)
        {
            if (Validator.isAboveOrEqualsAndroid26())
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel createdNotificationChannel = null;
                // When channelId is null, the fallback channel is the one inspected.
                if (channelId != null)
                {
                    createdNotificationChannel = notificationManager.getNotificationChannel(channelId);
                } else
                {
                    createdNotificationChannel = notificationManager.getNotificationChannel(fallbackChannelId);
                }
                // A channel that does not exist counts as enabled; only an existing channel at
                // IMPORTANCE_NONE disables notifications here.
                if (createdNotificationChannel != null && createdNotificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
                {
                    return false;
                }
            }
        } else
        {
            return false;
        }
        return true;
    }

    /**
     * Returns each known importance constant unchanged and any other value, e.g. 42, as
     * IMPORTANCE_DEFAULT, so the NotificationChannel constructor always gets a platform level; it
     * is only called from ensureChannel's API 26 branch.
     */
    @TargetApi(26)
    private static int toAndroidImportance(int importance)
    {
        switch (importance)
        {
            case NotificationManager.IMPORTANCE_NONE:
                return NotificationManager.IMPORTANCE_NONE;
            case NotificationManager.IMPORTANCE_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationManager.IMPORTANCE_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationManager.IMPORTANCE_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case NotificationManager.IMPORTANCE_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationManager.IMPORTANCE_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            default:
                return NotificationManager.IMPORTANCE_DEFAULT;
        }
    }
}

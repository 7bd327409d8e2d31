/*
 * Builds and posts the Android notification for a push message and carries out the action when it
 * is tapped. show returns early without the notification support library. Otherwise it gets a
 * PendingIntent from NotificationClickHelper and makes sure a channel exists through
 * NotificationChannelHelper. It then fills a NotificationCompat builder with the title, text,
 * icons and a big-picture or big-text style, and posts the result under a fixed tag. handleClick
 * tries the message's main actions as URI intents in order, falling back to the app's launch
 * intent, and all system calls go through the Context that the constructor stores in AppContext.
 */
package com.nornera.android.engagement.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.R;

import java.util.List;

public class NotificationRenderer
{
    public static Builder builder()
    {
        return new Builder();
    }

    private final NotificationClickHelper pendingIntentFactory;
    private final PackageInfoProvider config;

    public static class Builder
    {
        private Context context;
        private NotificationClickHelper pendingIntentFactory;
        private PackageInfoProvider config;

        private Builder()
        {
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setPendingIntentFactory(NotificationClickHelper pendingIntentFactory)
        {
            this.pendingIntentFactory = pendingIntentFactory;
            return this;
        }

        public Builder setConfig(PackageInfoProvider config)
        {
            this.config = config;
            return this;
        }

        public NotificationRenderer build()
        {
            return new NotificationRenderer(this);
        }
    }

    private NotificationRenderer(Builder builder)
    {
        // Construction sets the shared AppContext as a side effect; show and handleClick both rely
        // on AppContext.get().
        AppContext.setContext(builder.context);
        pendingIntentFactory = builder.pendingIntentFactory;
        config = builder.config;
    }

    protected void show(RemoteMessage message, int smallIcon, int notificationId, String channelId)
    {
        // Passing null icons sends show to the application-icon fallback and the big-text style.
        show(message, null, smallIcon, notificationId, channelId);
    }

    protected void show(RemoteMessage message, NotificationIcons notificationIcons, int smallIcon, int notificationId, String channelId)
    {
        if (!Validator.hasNotificationLibraryDependencies())
        {
            return;
        }

        PendingIntent contentIntent = pendingIntentFactory.createPendingIntent(message);

        // This config is rebuilt with the same fixed values on every call; ensureChannel only uses
        // it when it has to create a channel.
        NotificationChannelConfig channelConfig =
                new NotificationChannelConfig.Builder()
                        .setNameResId(R.string.ilm_notification_channel_name)
                        .setChannelId("in_loco_engage")
                        .setDescriptionResId(R.string.ilm_notification_channel_description)
                        .setVibrationEnabled(true)
                        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
                        .build();

        // The returned id can differ from channelId: it is the config's id when channelId is null
        // or unknown on the device, or when the API level is below 26.
        String ensuredChannelId = NotificationChannelHelper.ensureChannel(AppContext.get(), channelId, channelConfig);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(AppContext.get(), ensuredChannelId);

        notBuilder.setAutoCancel(true);
        notBuilder.setContentIntent(contentIntent);
        notBuilder.setContentTitle(message.getContent().getTitle());
        notBuilder.setContentText(message.getContent().getMessage());
        notBuilder.setSmallIcon(smallIcon);

        if (notificationIcons != null && notificationIcons.getIcon() != null)
        {
            notBuilder.setLargeIcon(notificationIcons.getIcon());
        } else
        {
            // Any failure while loading or converting the app icon is swallowed, so the
            // notification is still posted without a large icon.
            try
            {
                DevLogger.i("Notification icon not present. Trying to use the application icon.");
                notBuilder.setLargeIcon(BitmapUtils.toBitmap(AppContext.get().getPackageManager().getApplicationIcon(AppContext.get().getPackageName())));
            } catch (Throwable e)
            {
                DevLogger.i("Failed to obtain the application icon. Presenting text only notification.");
            }
        }

        if (notificationIcons != null && notificationIcons.getImage() != null)
        {
            // Constructing the style on notBuilder attaches it to that builder, so no separate
            // setStyle call is needed; the summary repeats the message text under the picture.
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notBuilder);
            bigPictureStyle.bigPicture(notificationIcons.getImage());
            bigPictureStyle.setSummaryText(message.getContent().getMessage());
            bigPictureStyle.setBigContentTitle(message.getContent().getTitle());
        } else
        {
            NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle(notBuilder);
            notificationStyle.bigText(message.getContent().getMessage());
        }

        Notification notification = notBuilder.build();
        // Adds default sound and vibration flags on top of whatever the built notification already
        // carries.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        // Get an instance of the NotificationManager service
        NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Build the notification and issues it with notification manager.
        if (notificationId == 0)
        {
            // A zero id is replaced by a fixed id, so every notification shown with id 0 uses the
            // same tag and id and replaces the previous one.
            notificationId = 88332244;
        }
        if (notificationManager != null)
        {
            // When the service is unavailable, the notification is built but silently not posted.
            notificationManager.notify("com.nornera.android.engagement.NotificationTag", notificationId, notification);
        }
    }

    protected boolean handleClick(RemoteMessage message)
    {
        DevLogger.i("Performing click action");

        // Actions are tried in list order; the first URI intent that config.hasActivity accepts is
        // started and ends the method with true.
        List<String> actions = message.getActions().getMainAction();
        for (String action : actions)
        {
            Intent intent = IntentUtils.createUriIntent(AppContext.get(), action);
            if (config.hasActivity(intent))
            {
                AppContext.get().startActivity(intent);
                return true;
            } else
            {
                DevLogger.i("No response found to handle the uri: " + action);
            }
        }

        // Only the log message depends on whether actions existed; both paths go on to launch the
        // app.
        if (!message.getActions().getMainAction().isEmpty())
        {
            DevLogger.i("No response to handle any of the actions: " + message.getActions() + ". Launching application main Activity");
        } else
        {
            DevLogger.i("Launching application main Activity");
        }

        // Reached when the list is empty or no action resolved; returns false even though the app
        // was launched.
        Intent intent = IntentUtils.createLaunchIntent(AppContext.get(), config);
        AppContext.get().startActivity(intent);

        return false;
    }
}

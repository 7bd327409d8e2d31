/*
 * Turns incoming FCM messages into system notifications, and through its parent also receives
 * token refreshes. onMessageReceived picks a path. A message with both data and a notification
 * payload goes to showNotificationFromPayload, a data-only message goes to showNotification with
 * fields read from the data map, and a notification-only message goes to showNotification. Both
 * builders register the same channel on Android O and later, try the custom icon first and retry
 * with the launcher icon if anything throws. The static notificationId is shared by every
 * instance: showNotification advances it, while showNotificationFromPayload reuses its current
 * value.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.evroren.celcoin.R;

import java.util.Map;

/**
 * A custom FCM Service, which extends FirebaseMessagingService.  The purpose of this service
 * is to receive incoming messages from FCM and show them as notifications. FCM hands every event
 * to one service, this one, so it takes the new tokens through FCMTokenRefreshListener.
 */
public class FCMMessageService extends FCMTokenRefreshListener {

    private static String logTag = "FCMService";
    private static String channelId = "Celcoin";
    /**
     * Counts for the life of the process across service instances; it starts at 0, so the first
     * showNotification posts id 1.
     */
    public static int notificationId = 0;


    /**
     * Picks the white icon on Lollipop and later and the orange one before that; any exception
     * falls back to the launcher icon from the application info.
     */
    private int getNotificationIcon() {
        int i;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                i = R.drawable.icone_app_branco_push;
            else
                i = R.drawable.icone_app_laranja_push;
        }catch (Exception oEx){
            i = getApplicationInfo().icon;
        }
        return i;
    }

    /**
     * Shows the notification payload of the message, opening either the given
     * click action or, for the "deeplink" type, the given uri.
     */
    private void showNotificationFromPayload(RemoteMessage remoteMessage) {
        // getNotification() is non-null here because the only caller checks it first; title and
        // body may still be null.
        String messageBody = remoteMessage.getNotification().getBody();
        String messageTitle = remoteMessage.getNotification().getTitle();
        String clickAction = remoteMessage.getData().get("click_action");
        // A missing type defaults to DEFAULT, which takes the action-name branch below.
        String clickActionType = remoteMessage.getData().containsKey("click_action_type") ? remoteMessage.getData().get("click_action_type")
                : "DEFAULT";

        // A missing or empty title is replaced by the app's default notification title string.
        if (messageTitle == null || TextUtils.isEmpty(messageTitle)) {
            messageTitle = getString(R.string.notification_title);
        }

        // The fallback action is the same action that showNotification always uses.
        if (clickAction == null || TextUtils.isEmpty(clickAction)) {
            clickAction = "CELCOIN_NOTIFICACAO";
        }

        //creating an intent for the notification
        Intent intent;
        if (clickActionType.equalsIgnoreCase("deeplink")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(clickAction));
        } else {
            intent = new Intent(clickAction);
        }

        // If the target activity is already in the task, the activities above it are cleared so it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The opened activity reads the title and message from these two extras; showNotification
        // uses the same keys.
        intent.putExtra("CfgPushTitle", messageTitle);

        intent.putExtra("CfgPushMessage", messageBody);

        //creating the pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // This is the default notification sound; on O and later the channel's settings decide the
        // sound instead.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //creating the notification channel for Android oreo and above versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The name given here is replaced by the localized label on the next line, before the
            // channel is registered.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "n_channel", NotificationManager.IMPORTANCE_MAX);

            notificationChannel.setName(getString(R.string.fcm_fallback_notification_channel_label));

            // Registering an id that already exists does not add a second channel; it only updates
            // the name, so repeating this for each message keeps a single channel.
            notificationManager.createNotificationChannel(notificationChannel);

        }

        try {

            // The builder is given the channel label string as its channel id; the app's strings
            // set that label to channelId, the id of the channel created above.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.fcm_fallback_notification_channel_label));
            builder.setSmallIcon(getNotificationIcon());
            builder.setColor(ContextCompat.getColor(this, R.color.color_accent));
            builder.setContentTitle(messageTitle);
            builder.setContentText(messageBody);
            builder.setAutoCancel(true);
            builder.setSound(soundUri);
            builder.setContentIntent(pendingIntent);

            //finally showing the notification
            notificationManager.notify(notificationId, builder.build());

        } catch (Exception oEx) {

            // The second attempt repeats the build with the launcher icon, for the case where the
            // custom icon or the color lookup threw.
            try {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.fcm_fallback_notification_channel_label));
                builder.setSmallIcon(getApplicationInfo().icon);
                builder.setColor(ContextCompat.getColor(this, R.color.color_accent));
                builder.setContentTitle(messageTitle);
                builder.setContentText(messageBody);
                builder.setAutoCancel(true);
                builder.setSound(soundUri);
                builder.setContentIntent(pendingIntent);

                //finally showing the notification
                notificationManager.notify(notificationId, builder.build());

            } catch (Exception oEx2) {

                // If the retry also fails, nothing is shown; the exception from the first attempt
                // is recorded in Crashlytics and its message is logged there.
                FirebaseCrashlytics.getInstance().recordException(oEx);

                String strMsg = "";

                if (oEx.getMessage() != null)
                    strMsg = oEx.getMessage();

                FirebaseCrashlytics.getInstance().log("Criando notificação " + strMsg);

            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String messageBody;
        String messageTitle;

        Log.d(logTag, remoteMessage.toString());
        boolean processed = false;
        super.onMessageReceived(remoteMessage);

        // Messages with a non-empty data map take this branch; an empty data map skips straight to
        // the notification-payload check below.
        if (remoteMessage.getData().size() > 0) {
            if(remoteMessage.getNotification() !=null) {

                Log.d(logTag, "Message data payload: " +
                        remoteMessage.getData());

                showNotificationFromPayload(remoteMessage);
                processed = true;
            } else {

                Log.d(logTag, "Message data : " +
                        remoteMessage.getData());

                Map<String,String> data = remoteMessage.getData();

                // Title and body come from plain data keys; the title may stay null.
                messageTitle = data.get("title");

                messageBody = data.get("body");

                // A missing or whitespace-only "body" falls back to the "menssage" key.
                if (messageBody == null || TextUtils.isEmpty(messageBody.trim())) {
                    messageBody = data.get("menssage");
                }

                try {
                    // showNotification is called even when the body is blank; its errors are
                    // logged only when there was a body to show.
                    showNotification(messageBody, messageTitle);
                } catch (Exception oEx) {
                    if (!(messageBody == null || TextUtils.isEmpty(messageBody.trim())))
                        Log.d(logTag, "Message Erro: " + oEx.getMessage());
                }
                // This flag depends only on having a non-blank body, not on whether the
                // notification was actually posted.
                processed = (messageBody != null && !TextUtils.isEmpty(messageBody.trim()));

            }
        }

        // Fall back to the notification payload when the data could not be shown
        if (remoteMessage.getNotification() != null && !processed) {

            // Only reached when the data map is empty and a notification payload exists. The first
            // branch above always sets processed, and the second branch runs only when there is no
            // notification payload.
            RemoteMessage.Notification oBody;
            oBody = remoteMessage.getNotification();

            try {
                Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());

                messageTitle = oBody.getTitle();

                // The payload's title and body go through the same builder as data messages, so
                // this path also gets a fresh id.
                showNotification(oBody.getBody(), messageTitle);

            } catch (Exception oEx) {
                Log.d(logTag, "Message Notification NoBody: " + oEx.getMessage());
            }
        }
    }

    /**
     * Shows a notification with the given body and title, using a new
     * notification id each time.
     */
    public void showNotification( String messageBody,String messageTitle) {
        //getting the notification manager
        notificationId++;
        // The incremented id is also the PendingIntent request code below. For example, a third
        // call posts id 3 with request code 3, so each notification keeps its own extras and
        // earlier ones are not replaced.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //creating an intent for the notification
        Intent intent = new Intent("CELCOIN_NOTIFICACAO");

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("CfgPushTitle", messageTitle);

        intent.putExtra("CfgPushMessage", messageBody);

        //creating the pending intent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        //creating the notification channel for Android oreo and above versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "n_channel", NotificationManager.IMPORTANCE_MAX);

            notificationChannel.setName(getString(R.string.fcm_fallback_notification_channel_label));

            notificationManager.createNotificationChannel(notificationChannel);

        }

        int icon;


        try {
            icon = getNotificationIcon();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.fcm_fallback_notification_channel_label));
            builder.setSmallIcon(icon);
            builder.setContentTitle(messageTitle);
            builder.setContentText(messageBody);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            // DEFAULT_ALL asks for the system default sound, vibration and lights; on O and later
            // the channel governs these.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setShowWhen(true);
            // Sets the channel to channelId explicitly, replacing the label string passed to the
            // builder's constructor.
            builder.setChannelId(channelId);
            // Orange light, 3000 ms on and 3000 ms off, matching the accent color set on the next
            // line.
            builder.setLights(Color.rgb(255, 143, 0), 3000, 3000);
            builder.setColor(Color.parseColor("#FF8F00"));

            //finally showing the notification
            notificationManager.notify(notificationId, builder.build());

        } catch (Exception oEx) {

            // The retry uses the launcher icon in case the custom icon lookup or the build threw.
            try {

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.fcm_fallback_notification_channel_label));
                builder.setSmallIcon( getApplicationInfo().icon);
                builder.setContentTitle(messageTitle);
                builder.setContentText(messageBody);
                builder.setAutoCancel(true);
                builder.setContentIntent(pendingIntent);

                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setShowWhen(true);
                builder.setChannelId(channelId);
                builder.setLights(Color.rgb(255, 143, 0), 3000, 3000);
                builder.setColor(Color.parseColor("#FF8F00"));

                //finally showing the notification
                notificationManager.notify(notificationId, builder.build());

            }catch (Exception oEx2) {

                // Here the exception from the retry is recorded; nothing is shown for this
                // message.
                FirebaseCrashlytics.getInstance().recordException(oEx2);

                String strMsg = "";

                if (oEx2.getMessage() != null)
                    strMsg = oEx2.getMessage().toString();

                FirebaseCrashlytics.getInstance().log("Criando notificação " +  strMsg);

            }
        }
    }

}

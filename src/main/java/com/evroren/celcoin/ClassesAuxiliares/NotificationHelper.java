/*
 * Turns a push payload's "message" and "title" extras into a system notification. Before posting,
 * it stores that text, a random notification id and the given class name in shared preferences.
 * postNotification builds the notification with a builder or the old constructor, depending on API
 * level, and only sets sound when the ringer is in normal mode.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.evroren.celcoin.R;

import java.util.Random;

public class NotificationHelper {
    
    private Bundle extras;
    private Context context;
    private String className;
    
    public NotificationHelper(Context c, Bundle b, String name) {
        context = c;
        extras = b;
        className = name;
    }

    @SuppressLint("NewApi")
    private void postNotification(Context c, String title, String text, int icon, int id, Uri sound, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(c, id, intent, 0);
        Notification notification;
        AudioManager audioManager;

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        // The icon argument is only used in the pre-Honeycomb branch; the builder takes
        // getNotificationIcon instead.
        if(currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);

            builder.setContentTitle(title);
            // text must be non-null; a 100-character message shows its first 70 characters plus
            // "...", and the big-text style carries the full text.
            if(text.length()>70) {
                builder.setContentText(text.substring(0, 70)+"...");
            } else {
                builder.setContentText(text);
            }
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

            bigTextStyle.bigText(text);
            builder.setStyle(bigTextStyle);

            builder.setSmallIcon(getNotificationIcon());
            builder.setColor(ContextCompat.getColor(c, R.color.color_accent));
            builder.setContentIntent(pendingIntent);

            // Silent and vibrate ringer modes get no sound.
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                builder.setSound(sound);
            }

            // API 17 and later get the longer vibration pattern; older builders use
            // getNotification.
            if(currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                notification = builder.build();
                notification.vibrate = new long[] { 200, 200, 200, 200, 500, 500 };
            } else {
                notification = builder.getNotification();
                notification.vibrate = new long[] { 100, 250, 100, 500};
            }
        } else {
            notification = new Notification(icon, text, System.currentTimeMillis());
            notification.vibrate = new long[] { 100, 250, 100, 500};
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                notification.sound = sound;
            }
        }
        ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    private int getNotificationIcon() {
        int version = Build.VERSION.SDK_INT;
        return version >= 21 ? R.drawable.icone_app_branco_push : R.drawable.icone_app_laranja_push;
    }

    public void showPushNotification() {
        String mensagem=extras.getString("message");
        String title=extras.getString("title");
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent("CELCOIN_NOTIFICACAO");
        // nextInt(500) yields 0 to 499, so ids range from 1 to 500.
        int id = new Random().nextInt(500) + 1;
        // commit stores the message details before the notification is posted.
        SharedPreferences.Editor editor = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE).edit();
        editor.putString("CfgPushMessage",mensagem);
        editor.putString("CfgPushTitle",title);
        editor.putInt("CfgPushMessageId",id);
        editor.putString("CfgPushClassName", className);
        editor.commit();
        postNotification(context, title, mensagem, getNotificationIcon(), id, notificationSound, intent);
    }
}

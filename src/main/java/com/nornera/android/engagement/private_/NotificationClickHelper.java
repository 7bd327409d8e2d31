/*
 * Wraps a RemoteMessage into a broadcast PendingIntent aimed at a given receiver class. On the
 * receiving side, it reads the message back out of the delivered Intent.
 */
package com.nornera.android.engagement.private_;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.nornera.android.core.AppContext;

public class NotificationClickHelper {

    private final Class<? extends BroadcastReceiver> receiverClass;

    public NotificationClickHelper(Class<? extends BroadcastReceiver> receiverClass) {
        this.receiverClass = receiverClass;
    }

    public PendingIntent createPendingIntent(RemoteMessage notification) {
        Intent intent = new Intent(AppContext.get(), this.receiverClass);
        intent.setAction("com.android.nornera.ads.notification_click");
        intent.putExtra("com.android.nornera.ads.notification_click_extra", notification);

        // The request code is fixed at 10. FLAG_CANCEL_CURRENT cancels any existing matching
        // PendingIntent (same request code, action and component; extras are not compared) before
        // this one is created, and FLAG_IMMUTABLE stops the holder from altering the intent.
        return PendingIntent.getBroadcast(AppContext.get(), 10, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null when the extra is absent. When it is present, the cast assumes it holds a
     * RemoteMessage.
     */
    public static RemoteMessage getNotificationFromIntent(Intent intent) {
        RemoteMessage notification = null;
        if (intent.hasExtra("com.android.nornera.ads.notification_click_extra")) {
            notification = (RemoteMessage) intent.getSerializableExtra("com.android.nornera.ads.notification_click_extra");
        }
        return notification;
    }
}

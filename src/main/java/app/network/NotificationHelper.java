/*
 * Cancels a posted notification by its integer id through the system NotificationManager taken
 * from the given Context.
 */
package app.network;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
	public static void cancelNotification(Context context, int id) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		mNotificationManager.cancel(id);
	}
}

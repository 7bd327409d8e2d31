/*
 * Contract for starting a notification presenter, showing push messages and handling their clicks.
 */
package com.nornera.android.engagement.private_;

public interface NotificationPresenter
{
    void start();

    void show(RemoteMessage message, int smallIcon, int notificationId, String channelId);

    boolean handleClick(RemoteMessage message);
}

/*
 * Contract through which the push flow is started, stopped, reset and told when a message is
 * received, displayed or clicked.
 */
package com.nornera.android.engagement.private_;

public interface PushController
{

    void start();

    void onReceived(RemoteMessage message);

    void stop();

    void onDisplayed(RemoteMessage pushMessage);

    void reset();

    void onClicked(RemoteMessage message);

}

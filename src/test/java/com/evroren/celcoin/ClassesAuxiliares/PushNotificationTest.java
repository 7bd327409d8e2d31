package com.evroren.celcoin.ClassesAuxiliares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message becomes a notification whose tap opens the screen the message names. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private final FCMMessageService service = Robolectric.buildService(FCMMessageService.class).create().get();

    private Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aNotificationOpensTheActionOfTheMessage() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Depósito confirmado");
        message.putString("gcm.n.body", "Seu depósito de R$ 50,00 caiu na conta.");
        message.putString("click_action", "CELCOIN_PRINCIPAL");

        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = notifications().get(0);
        assertEquals("Depósito confirmado", shown.extras.getString(Notification.EXTRA_TITLE));
        // posted on the channel the service created (Android 8+ drops it on any other)
        assertEquals("Celcoin", shown.getChannelId());
        assertNotNull(((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("Celcoin"));
        assertEquals("Seu depósito de R$ 50,00 caiu na conta.", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(shown);
        assertEquals("CELCOIN_PRINCIPAL", tap.getAction());
        assertEquals("Depósito confirmado", tap.getStringExtra("CfgPushTitle"));
        ResolveInfo screen = service.getPackageManager().resolveActivity(tap, 0);
        assertEquals("com.evroren.celcoin.Activity.MainActivity", screen.activityInfo.name);
    }

    @Test
    public void aDeepLinkMessageOpensItsAddress() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "Conheça o Pix");
        message.putString("click_action", "https://www.app-host.example/pix");
        message.putString("click_action_type", "deeplink");

        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = notifications().get(0);
        assertEquals(service.getString(com.evroren.celcoin.R.string.notification_title), shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapOf(shown);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://www.app-host.example/pix", tap.getDataString());
    }

    @Test
    public void aDataMessageOpensTheNotificationScreenWithItsText() {
        Bundle message = new Bundle();
        message.putString("title", "Aviso");
        message.putString("menssage", "Sua conta foi verificada.");

        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = notifications().get(0);
        assertEquals("Sua conta foi verificada.", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(shown);
        assertEquals("CELCOIN_NOTIFICACAO", tap.getAction());
        assertEquals("Sua conta foi verificada.", tap.getStringExtra("CfgPushMessage"));
    }
}

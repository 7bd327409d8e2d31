package com.nornera.android.engagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nornera.android.common.InLoco;
import com.nornera.android.common.InLocoOptions;
import com.nornera.android.common.SdkServerStandIn;
import com.nornera.android.common.SdkTestState;
import com.nornera.android.core.private_.CoreComponentsImpl;
import com.nornera.android.core.private_.TaskScheduler;
import com.nornera.android.engagement.request.FirebasePushProvider;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class InLocoPushTest
{
    private Context context;
    private SdkServerStandIn server;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServerStandIn.start();
        context = SdkTestState.reset();
        InLoco.init(context, new InLocoOptions.Builder().appId("test-app-id").build());
        SdkTestState.awaitSdk(context);
    }

    /** A push as the messaging service hands it on: the SDK's data under in_loco_data. */
    private Map<String, String> push(String id)
    {
        String base = server.baseAddress() + "/" + id;
        return Collections.singletonMap(InLocoPush.KEY_PUSH_DATA, "{\"id\":\"" + id + "\","
                + "\"content\":{\"title\":\"Cashback\",\"message\":\"R$ 5 back on your next Pix\","
                + "\"icon_url\":\"" + base + "/img/icon\",\"image_url\":\"" + base + "/img/image\"},"
                + "\"actions\":{\"main_action\":[\"celcoin://offers\"]},"
                + "\"trackers\":{\"received_urls\":[\"" + base + "/track/received\"],"
                + "\"impression_urls\":[\"" + base + "/track/impression\"],"
                + "\"engaged_urls\":[\"" + base + "/track/engaged\"]}}");
    }

    @Test
    public void pushProviderTokenIsRegistered() throws Exception
    {
        InLocoPush.setPushProvider(context, FirebasePushProvider.newProvider("fcm-token-123"));

        server.await("/v4/push/register", "fcm-token-123");
    }

    /** Offline, the registration stops before it is sent and its recovery job is scheduled. */
    @Test
    public void offlineRegistrationSchedulesItsRecovery() throws Exception
    {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TaskScheduler scheduler = new CoreComponentsImpl.CoreComponentsBuilder().setContext(context).build().getScheduler();

        InLocoPush.setPushProvider(context, FirebasePushProvider.newProvider("fcm-token-offline"));

        SdkTestState.await(() -> scheduler.isScheduled(823745856));
    }

    @Test
    public void receivedMessageIsDecodedAndItsReceiptTracked() throws Exception
    {
        PushMessage message = InLocoPush.decodeReceivedMessage(context, push("msg-decoded"));

        assertEquals("Cashback", message.getTitle());
        assertEquals("R$ 5 back on your next Pix", message.getMessage());
        assertEquals("celcoin://offers", message.getMainAction());
        server.await("/msg-decoded/track/received");
    }

    @Test
    public void notificationIsShownAndItsClickTracked() throws Exception
    {
        InLocoPush.presentNotification(context, push("msg-shown"), android.R.drawable.ic_dialog_info, 0);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        SdkTestState.await(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Cashback", notification.extras.getString(Notification.EXTRA_TITLE));
        server.await("/msg-shown/track/impression");

        notification.contentIntent.send();
        ShadowLooper.idleMainLooper();
        server.await("/msg-shown/track/engaged");
        SdkTestState.await(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
        assertEquals(context.getPackageName(), shadowOf((Application) context).getNextStartedActivity().getPackage());
    }
}

package com.nornera.android.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.BatteryManager;

import com.nornera.android.common.data.RequestConfigs;
import com.nornera.android.common.data.StorageOptions;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InLocoEventsTest
{
    private Context context;
    private SdkServerStandIn server;

    @Before
    public void setUp() throws Exception
    {
        server = SdkServerStandIn.start();
        context = SdkTestState.reset();
        // a phone on a USB cable: the SDK reads the battery as it starts
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        InLoco.init(context, new InLocoOptions.Builder().appId("test-app-id").build());
        SdkTestState.awaitSdk(context);
    }

    /** Custom events waiting in the analytics queue; none while the queue is not made yet. */
    private long queuedCustomEvents()
    {
        File file = context.getDatabasePath(StorageOptions.analyticsDbName);
        if (!file.exists())
        {
            return 0;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try
        {
            return DatabaseUtils.queryNumEntries(database, "events", "event_type = ?", new String[]{"custom_event"});
        }
        catch (SQLiteException noTableYet)
        {
            return 0;
        }
        finally
        {
            database.close();
        }
    }

    @Test
    public void customEventIsQueuedThenUploadedWhenTheEventsJobFires() throws Exception
    {
        InLocoEvents.trackEvent(context, "cart_checkout", Collections.singletonMap("items", "3"));
        // events wait for the events config of every SDK, or ten seconds: the clock runs meanwhile
        SdkTestState.await(() ->
        {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return queuedCustomEvents() == 1;
        }, 30_000);

        context.sendBroadcast(new Intent(RequestConfigs.eventsRequestId).setClass(context, InLocoCommonReceiver.class));
        ShadowLooper.idleMainLooper();

        SdkServerStandIn.Request upload = server.await("/events/v3", "cart_checkout");
        assertTrue(upload.body, upload.body.contains("\"items\":\"3\""));
        SdkTestState.await(() -> queuedCustomEvents() == 0);
    }

    @Test
    public void deviceInfoSendsTheChargeSourceUnderItsPlainKey() throws Exception
    {
        // the device info is collected as the SDK starts and sent at once
        SdkServerStandIn.Request upload = server.await("/events/v3", "device_info_event", "bcharsrc");
        assertTrue(upload.body, upload.body.contains("\"bcharsrc\":2"));
        assertFalse(upload.body, upload.body.contains("bcharsrc;"));
    }
}

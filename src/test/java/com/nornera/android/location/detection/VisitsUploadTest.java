package com.nornera.android.location.detection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.common.SdkServerStandIn;
import com.nornera.android.common.SdkTestState;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EndpointUrls;
import com.nornera.android.core.private_.DatabaseManager;
import com.nornera.android.location.CheckIn;
import com.nornera.android.location.InLocoVisits;
import com.nornera.android.location.LocationSdkTestState;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ready visits and the check-ins at them reach the visits server (the SDK's server stand-in), and
 * visits whose upload failed go in one bulk request with the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsUploadTest
{
    private static Location fix(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static JSONObject gpsFix(JSONObject visit) throws Exception
    {
        return visit.getJSONObject("fingerprint").getJSONObject("gps_scan").getJSONObject("gps_fix");
    }

    /** Visits waiting in the visits store for a later upload. */
    private static long waitingVisits(Context context)
    {
        File file = context.getDatabasePath("InLocoVisitsStorageDB");
        if (!file.exists())
        {
            return 0;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try
        {
            return DatabaseUtils.queryNumEntries(database, "pipeline", "current_state = ?", new String[]{"3"});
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

    /** A visit as the detection publishes it, with the fix of its GPS scan. */
    private static void publishVisit(String visitId, Location location)
    {
        ComponentLocator.getEventBus().publish(new Visit.Builder()
                .setFingerprint(new EventContext.Builder()
                        .currentTimestamp(System.currentTimeMillis())
                        .gpsScan(new FixHolder.Builder()
                                .gpsFix(GpsFix.fromLocation(location))
                                .build())
                        .build())
                .setVisitId(visitId)
                .setTriggerReason("sdk_detection")
                .build());
    }

    @Test
    public void aDetectedVisitAndTheCheckInAtItArePostedWithTheFixAndTheAppId() throws Exception
    {
        SdkServerStandIn server = SdkServerStandIn.start();
        Context context = LocationSdkTestState.reset();
        // The fix the GPS has when the detection scans.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-22.9068, -43.1729));
        VisitsDetectionTest.detectVisit(context, VisitReadyEvent.class);

        JSONObject visit = new JSONObject(server.await("/v3/notify", "-22.9068").body);
        assertEquals(-22.9068, gpsFix(visit).getDouble("lat"), 1e-9);
        assertEquals(-43.1729, gpsFix(visit).getDouble("lng"), 1e-9);
        assertEquals("celcoin-test", visit.getJSONObject("app_data").getString("app_id"));
        assertEquals("localization", visit.getString("sdk_event_type"));

        List<CheckInEvent> checkIns = LocationSdkTestState.record(CheckInEvent.class);
        InLocoVisits.registerCheckIn(context, new CheckIn.Builder().placeId("store-42").build());
        SdkTestState.await(() -> !checkIns.isEmpty());
        JSONObject checkIn = new JSONObject(server.await("/v3/notify", "\"check_in\"", visit.getString("event_id")).body);
        assertEquals(-22.9068, gpsFix(checkIn).getDouble("lat"), 1e-9);
        assertEquals("celcoin-test", checkIn.getJSONObject("app_data").getString("app_id"));
    }

    @Test
    public void visitsThatWaitedGoInOneBulkRequestWithTheNextVisit() throws Exception
    {
        SdkServerStandIn server = SdkServerStandIn.start();
        Context context = LocationSdkTestState.start(true);
        // The visits server is out of reach for the first visit: nothing listens on this port.
        String closedAddress;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedAddress = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
        System.setProperty(EndpointUrls.BASE_ADDRESS_PROPERTY, closedAddress);
        publishVisit("visit-waited", fix(-3.7319, -38.5267));
        SdkTestState.await(() -> waitingVisits(context) == 1);

        SdkServerStandIn.start();
        publishVisit("visit-next", fix(-8.0476, -34.8770));
        JSONObject bulk = new JSONObject(server.await("/v3/notify/bulk", "visit-next").body);

        JSONObject waited = bulk.getJSONArray("events").getJSONObject(0);
        assertEquals(1, bulk.getJSONArray("events").length());
        assertEquals("visit-waited", waited.getString("event_id"));
        assertEquals(-3.7319, gpsFix(waited).getDouble("lat"), 1e-9);
        assertEquals("celcoin-test", waited.getJSONObject("app_data").getString("app_id"));
        JSONObject next = bulk.getJSONArray("current_events").getJSONObject(0);
        assertEquals("visit-next", next.getString("event_id"));
        assertEquals(-8.0476, gpsFix(next).getDouble("lat"), 1e-9);
        SdkTestState.await(() -> waitingVisits(context) == 0);
    }

    @Test
    public void eachAccuracyOfTheFixIsPostedUnderItsOwnKey() throws Exception
    {
        SdkServerStandIn server = SdkServerStandIn.start();
        LocationSdkTestState.start(true);
        Location location = fix(-5.7945, -35.2110);
        location.setVerticalAccuracyMeters(3);
        location.setSpeedAccuracyMetersPerSecond(1);
        publishVisit("visit-accuracies", location);

        JSONObject fix = gpsFix(new JSONObject(server.await("/v3/notify", "visit-accuracies").body));
        assertEquals(3, fix.getDouble("vertical_acc"), 1e-6);
        assertEquals(1, fix.getDouble("speed_acc"), 1e-6);
    }

    @Test
    public void aPipelineRowWithoutAPendingEventKeepsTheVisitsThatWait() throws Exception
    {
        Context context = LocationSdkTestState.reset();
        VisitsStorageDb store = new VisitsStorageDb.VisitsStorageDbBuilder()
                .setContext(context)
                .setMaxSize(Long.MAX_VALUE)
                .setHelper(new DatabaseManager(context, "InLocoVisitsStorageDB", null, 2, (thread, error) -> { }))
                .build();
        // The store refuses the main thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        worker.submit(() -> {
            store.saveEntry(new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder().setId("visit-waited").setType(2)
                    .setCurrentState(3).setPendingEventJson(new JSONObject().put("event_id", "visit-waited")).build());
            return store.saveEntry(new VisitsStorageDbEntry.VisitsStorageDbEntryBuilder().setId("visit-empty").setType(2)
                    .setCurrentState(3).build());
        }).get(10, TimeUnit.SECONDS);
        worker.shutdown();

        assertEquals(2, waitingVisits(context));
    }
}

package com.nornera.android.location.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.common.SdkTestState;
import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.RemoteConfig;
import com.nornera.android.common.data.RemoteConfigStorage;
import com.nornera.android.location.InLocoVisits;
import com.nornera.android.location.LocationSdkTestState;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Visit detection started by the SDK's init: the radios' scans become a visit, and a stationary
 * state becomes a visit geofence.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsDetectionTest
{
    private static GeofenceResultEvent addRequest(List<GeofenceResultEvent> requests)
    {
        for (GeofenceResultEvent request : requests)
        {
            if (request.getRequestType() == 1)
            {
                return request;
            }
        }
        return null;
    }

    /**
     * Starts the SDK with visits off on a device whose Wi-Fi and cell radios see a place, turns
     * visits on and waits for the first event of the type recorded.
     */
    static <T extends BusEvent> List<T> detectVisit(Context context, Class<T> recorded) throws Exception
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        CellInfo cell = CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("724").setMnc("05").setCi(12345).setTac(321).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).build())
                .build();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(cell));

        LocationSdkTestState.init(context, false);
        // The scan the radio makes once the detection runs.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "AA:BB:CC:DD:EE:01", "[WPA2]", -55, 2412),
                ShadowScanResult.newInstance("Cafe", "AA:BB:CC:DD:EE:02", "[ESS]", -70, 5180)));
        List<T> events = LocationSdkTestState.record(recorded);
        InLocoVisits.setEnabled(context, true);
        // The platform hands over its scan results once the SDK listens for them (Robolectric sends
        // them as the scan starts, which can be before the scanner's receiver is registered).
        SdkTestState.await(() -> {
            context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return !events.isEmpty();
        });
        return events;
    }

    @Test
    public void wifiAndCellScansBecomeAVisit() throws Exception
    {
        List<Visit> visits = detectVisit(LocationSdkTestState.reset(), Visit.class);

        Visit visit = visits.get(0);
        assertEquals("localization", visit.getEventType());
        Collection<NetworkScanResult> accessPoints = visit.getFingerprint().getWifiScan().getNetworkScanResults();
        assertEquals(2, accessPoints.size());
        assertEquals("aa:bb:cc:dd:ee:01", accessPoints.iterator().next().getBssid());
        Collection<MobileNetworkInfo> cells = visit.getFingerprint().getBluetoothSnapshot().getMobileNetworkInfos();
        assertEquals(1, cells.size());
        assertTrue(cells.iterator().next().isValid());
    }

    @Test
    public void aStationaryStateWithAFixRequestsTheVisitGeofence() throws Exception
    {
        Context context = LocationSdkTestState.reset();
        // The remote config, as the SDK last stored it, turns the stationary geofence on.
        new RemoteConfigStorage().save(new RemoteConfig(1, Collections.singletonMap("location",
                new JSONObject().put("visit_prediction", new JSONObject().put("enabled", true).put("sg_enabled", true)))));
        LocationSdkTestState.init(context, true);
        List<GeofenceResultEvent> requests = LocationSdkTestState.record(GeofenceResultEvent.class);

        EventContext fingerprint = new EventContext.Builder()
                .currentTimestamp(System.currentTimeMillis())
                .gpsScan(new FixHolder.Builder()
                        .gpsFix(new GpsFix.Builder().setLatitude(-23.55).setLongitude(-46.63).build())
                        .build())
                .build();
        ComponentLocator.getEventBus().publish(new StateTransitionEvent.Builder()
                .setPreviousState(ActivityState.createUnknown())
                .setCurrentState(new ActivityState.Builder().setType("stationary").setFingerprint(fingerprint).build())
                .build());
        SdkTestState.await(() -> addRequest(requests) != null);

        GeofenceResultEvent added = addRequest(requests);
        SdkGeofence geofence = added.getGeofences().iterator().next();
        assertEquals("visits_predictor_geofence_id", geofence.getId());
        assertEquals(-23.55, geofence.getLatitude(), 1e-9);
        assertEquals(-46.63, geofence.getLongitude(), 1e-9);
        assertEquals(new VisitPredictionConfig().getStationaryGeofenceRadius(), geofence.getRadius(), 1e-6);
    }
}

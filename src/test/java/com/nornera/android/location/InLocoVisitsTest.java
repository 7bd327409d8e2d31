package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Context;

import com.nornera.android.common.SdkTestState;
import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.CustomEvent;
import com.nornera.android.common.data.SdkOptionsManager;
import com.nornera.android.core.private_.CoreComponentsImpl;
import com.nornera.android.location.authentication.AuthenticationRegisterListener;
import com.nornera.android.location.core.LocationModules;
import com.nornera.android.location.detection.CheckInEvent;
import com.nornera.android.location.detection.DeviceInfo;
import com.nornera.android.location.detection.EventContext;
import com.nornera.android.location.detection.FixHolder;
import com.nornera.android.location.detection.GpsFix;
import com.nornera.android.location.detection.LocationServiceLocator;
import com.nornera.android.location.detection.Visit;
import com.nornera.android.location.detection.VisitReadyEvent;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The location SDK's public API, started the way the app starts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class InLocoVisitsTest
{
    private static final int LOCATION_DAILY_JOB = 823745845;
    private static final int LOCATION_SERVICE_JOB = 465626;

    private static boolean isPending(Context context, int jobId)
    {
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return jobs.getPendingJob(jobId) != null;
    }

    /**
     * A visit as the detection publishes it, with a GPS fix when coordinates are given.
     */
    private static Visit publishVisit(String visitId, Double latitude, Double longitude) throws Exception
    {
        List<VisitReadyEvent> ready = LocationSdkTestState.record(VisitReadyEvent.class);
        EventContext.Builder fingerprint = new EventContext.Builder().currentTimestamp(System.currentTimeMillis());
        if (latitude != null)
        {
            fingerprint.gpsScan(new FixHolder.Builder()
                    .gpsFix(new GpsFix.Builder().setLatitude(latitude).setLongitude(longitude).build())
                    .build());
        }
        Visit visit = new Visit.Builder()
                .setFingerprint(fingerprint.build())
                .setEventType("localization")
                .setVisitId(visitId)
                .setTriggerReason("sdk_detection")
                .build();
        ComponentLocator.getEventBus().publish(visit);
        SdkTestState.await(() -> !ready.isEmpty());
        return visit;
    }

    @Test
    public void initStartsTheLocationModulesAndSchedulesTheirJobs() throws Exception
    {
        Context context = LocationSdkTestState.start(true);

        assertTrue(LocationModules.MAIN_MODULE.isReady());
        assertNotNull(LocationServiceLocator.getLocationProvider());
        SdkTestState.await(() -> new CoreComponentsImpl.CoreComponentsBuilder().setContext(context).build()
                .getScheduler().isScheduled(LOCATION_DAILY_JOB));
        // Visits are on by default, so the job hosting the detection is scheduled too.
        SdkTestState.await(() -> isPending(context, LOCATION_SERVICE_JOB));
    }

    @Test
    public void setEnabledStartsAndStopsTheVisitsDetection() throws Exception
    {
        Context context = LocationSdkTestState.start(false);
        assertFalse(isPending(context, LOCATION_SERVICE_JOB));

        InLocoVisits.setEnabled(context, true);
        SdkTestState.await(() -> isPending(context, LOCATION_SERVICE_JOB));
        assertEquals(Boolean.TRUE, SdkOptionsManager.getInstance(context).getLocationTrackingOverride());

        InLocoVisits.setEnabled(context, false);
        SdkTestState.await(() -> !isPending(context, LOCATION_SERVICE_JOB));
        assertEquals(Boolean.FALSE, SdkOptionsManager.getInstance(context).getLocationTrackingOverride());
    }

    @Test
    public void registerCheckInPublishesItAtTheCurrentVisit() throws Exception
    {
        Context context = LocationSdkTestState.start(true);
        publishVisit("visit-1", null, null);
        List<CheckInEvent> checkIns = LocationSdkTestState.record(CheckInEvent.class);

        InLocoVisits.registerCheckIn(context, new CheckIn.Builder()
                .placeId("store-42")
                .placeName("Store")
                .extras(Collections.singletonMap("table", "7"))
                .build());
        SdkTestState.await(() -> !checkIns.isEmpty());

        CheckInEvent checkIn = checkIns.get(0);
        assertEquals("store-42", checkIn.getPlaceId());
        assertEquals("Store", checkIn.getPlaceName());
        assertEquals("visit-1", checkIn.getLocalizationId());
        assertEquals("7", checkIn.getExtras().get("table"));
        assertNull(checkIn.getAddress());
    }

    @Test
    public void trackLocalizedEventPublishesTheNamedEvent() throws Exception
    {
        Context context = LocationSdkTestState.start(true);
        publishVisit("visit-2", null, null);
        List<CustomEvent> events = LocationSdkTestState.record(CustomEvent.class);

        InLocoVisits.trackLocalizedEvent(context, "purchase", Collections.singletonMap("value", "10"));
        SdkTestState.await(() -> !events.isEmpty());

        assertEquals("purchase", events.get(0).getEventName());
        assertEquals("10", events.get(0).getProperties().get("value"));
    }

    @Test
    public void registerAuthenticationEventSendsTheFixOfTheCurrentVisit() throws Exception
    {
        Context context = LocationSdkTestState.start(true);
        publishVisit("visit-3", -23.55, -46.63);
        List<DeviceInfo> requests = LocationSdkTestState.record(DeviceInfo.class);
        AtomicBoolean success = new AtomicBoolean();

        InLocoVisits.registerAuthenticationEvent(context, "recaptcha", "attestation", new AuthenticationRegisterListener()
        {
            @Override
            public void onSuccess()
            {
                success.set(true);
            }

            @Override
            public void onFailure()
            {
            }
        });
        SdkTestState.await(() -> success.get() && !requests.isEmpty());

        DeviceInfo request = requests.get(0);
        assertEquals("recaptcha", request.getRecaptchaToken());
        assertEquals("attestation", request.getAttestationToken());
        assertEquals(-23.55, request.getLastLocation().getLatitude(), 1e-9);
        assertEquals(-46.63, request.getLastLocation().getLongitude(), 1e-9);
    }
}

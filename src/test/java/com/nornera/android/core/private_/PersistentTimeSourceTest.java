package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.CoreTestState;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's clock: wall time corrected by the server's, and the age checks of stored stamps. */
@RunWith(RobolectricTestRunner.class)
public class PersistentTimeSourceTest
{
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
    }

    @Test
    public void theServerTimeCorrectsTheClockAndIsKeptForTheNextRun()
    {
        long hour = TimeUnit.HOURS.toMillis(1);
        PersistentTimeSource timeSource = new PersistentTimeSource(context, new TimeValuesStore(context));
        long before = System.currentTimeMillis();
        timeSource.setServerTime(before + hour);
        timeSource.setServerTime(null);

        long corrected = new PersistentTimeSource(context, new TimeValuesStore(context)).getCurrentTimeMillis();

        assertTrue(corrected - before >= hour);
        assertTrue(corrected - before < hour + TimeUnit.SECONDS.toMillis(5));
        assertEquals(before + hour, PreferenceCache.getInstance(context)
                .getEntry("com.nornera.android.core.util.time.TimeProvider").getLong("server_time_millis"));
    }

    @Test
    public void aStampIsOlderOnceTheIntervalPassedOrWhenAheadOfNowAfterAReboot()
    {
        PersistentTimeSource timeSource = new PersistentTimeSource(context, new TimeValuesStore(context));
        long now = timeSource.getElapsedRealtime();

        assertFalse(timeSource.isOlderThan(now - 1000, 5000));
        assertTrue(timeSource.isOlderThan(now - 6000, 5000));
        assertTrue(timeSource.isOlderThan(now + 1000, 5000));
    }
}

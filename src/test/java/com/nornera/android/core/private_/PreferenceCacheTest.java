package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornera.android.core.CoreTestState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preference entries every SDK store keeps its state in. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceCacheTest
{
    private static final String ENTRY = "com.nornera.android.core.private_.PreferenceCacheTest";

    private Context context;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
    }

    @Test
    public void valuesOfEveryTypeAreWrittenOnSaveAndReadBackAfterARestart() throws Exception
    {
        Queue<String> queue = new LinkedList<>(Arrays.asList("first", "second"));
        Set<String> set = new HashSet<>(Arrays.asList("walking", "still"));
        PreferenceCache.PreferenceEntry entry = PreferenceCache.getInstance(context).getEntry(ENTRY);

        entry.putString("user_id", "id-1").putLong("timestamp", 1234L).putInt("retries", 3)
                .putBoolean("enabled", true).putFloat("radius", 1.5f).putSet("set", set).putQueue("queue", queue);
        assertFalse(entry.contains("user_id"));
        entry.save();

        CoreTestState.reset();
        PreferenceCache.PreferenceEntry reloaded = PreferenceCache.getInstance(context).getEntry(ENTRY);
        assertEquals("id-1", reloaded.getString("user_id"));
        assertEquals(1234L, reloaded.getLong("timestamp", 0L));
        assertEquals(3, reloaded.getInt("retries", 0));
        assertTrue(reloaded.getBoolean("enabled"));
        assertEquals(1.5f, reloaded.getFloat("radius", -1f), 0f);
        assertEquals(set, reloaded.getSet("set", null));
        assertEquals(queue, reloaded.getQueue("queue", null));
        assertEquals("fallback", reloaded.getString("missing", "fallback"));
    }

    @Test
    public void removeDropsOneKeyAndDiscardEmptiesTheEntry()
    {
        PreferenceCache.PreferenceEntry entry = PreferenceCache.getInstance(context).getEntry(ENTRY);
        entry.putString("a", "1").putString("b", "2").save();

        entry.remove("a").save();
        assertFalse(entry.contains("a"));
        assertTrue(entry.contains("b"));

        entry.putString("c", "3");
        entry.discard();
        entry.save();
        assertFalse(entry.contains("b"));
        assertFalse(entry.contains("c"));
    }

    @Test
    public void loadAllAndClearAllReachTheSdkFilesButNotTheApps()
    {
        SharedPreferences sdkFile = context.getSharedPreferences("com.nornera.android.common.Old", Context.MODE_PRIVATE);
        sdkFile.edit().putString("k", "v").commit();
        SharedPreferences appFile = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        appFile.edit().putString("k", "v").commit();

        PreferenceCache cache = PreferenceCache.getInstance(context);
        cache.loadAll();
        cache.clearAll();

        assertFalse(sdkFile.contains("k"));
        assertTrue(appFile.contains("k"));
    }
}

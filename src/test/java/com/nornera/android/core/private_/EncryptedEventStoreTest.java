package com.nornera.android.core.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.core.CoreTestState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encrypted SQLite queue analytics events wait in until they are uploaded. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedEventStoreTest
{
    private static final String DB = "NorneRaAnalyticsLogs";

    private Context context;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicReference<Throwable> databaseError = new AtomicReference<>();
    private final AtomicReference<StorageInfo> storageInfo = new AtomicReference<>();
    private EventStore store;

    @Before
    public void setUp() throws Exception
    {
        context = CoreTestState.reset();
        store = new EncryptedEventStore.EncryptedEventStoreBuilder()
                .setMaxEventCount(3)
                .setMaxByteSize(Long.MAX_VALUE)
                .setDatabaseManager(new DatabaseManager(context, DB, null, 1, new Thread.UncaughtExceptionHandler()
                {
                    @Override
                    public void uncaughtException(Thread t, Throwable e)
                    {
                        databaseError.set(e);
                    }
                }))
                .setCallback(new EventStore.OperationCallback()
                {
                    @Override
                    public void onResult(StorageInfo info)
                    {
                        storageInfo.set(info);
                    }
                })
                .build();
    }

    @After
    public void tearDown()
    {
        worker.shutdownNow();
    }

    private <T> T onWorker(Callable<T> call) throws Exception
    {
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    private static EventEntry event(long timestamp, String type, String userId) throws Exception
    {
        return new RecordFactory().createRecordDefault(timestamp,
                Collections.<String, java.io.Serializable>singletonMap("user_id", userId), type);
    }

    @Test
    public void eventsAreStoredEncryptedAndReadBackInOrderUntilTheLimit() throws Exception
    {
        assertEquals(Integer.valueOf(1), onWorker(new Callable<Integer>()
        {
            @Override
            public Integer call() throws Exception
            {
                store.indexOfRecord(event(2000, "custom_event", "user-2"));
                return store.indexOfRecord(event(1000, "screen_view_event", "user-1"));
            }
        }));
        assertEquals(Integer.valueOf(2), onWorker(new Callable<Integer>()
        {
            @Override
            public Integer call() throws Exception
            {
                return store.indexOfRecord(event(3000, "custom_event", "user-3"));
            }
        }));

        List<EventEntry> events = onWorker(new Callable<List<EventEntry>>()
        {
            @Override
            public List<EventEntry> call()
            {
                return store.getRecordsByKeys(Arrays.asList("1", "2", "3"));
            }
        });
        assertEquals(3, events.size());
        assertEquals("user-1", events.get(0).getValues().getString("user_id"));
        assertEquals("screen_view_event", events.get(0).getEventType());
        assertNull(databaseError.get());

        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath(DB).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor rows = raw.rawQuery("SELECT event_values_text FROM events", null);
        while (rows.moveToNext())
        {
            assertFalse(rows.getString(0).contains("user-"));
        }
        rows.close();
        raw.close();
    }

    @Test
    public void eventsLeaveByIdByTypeAndByTrimmingOverTheLimit() throws Exception
    {
        List<EventSizeInfo> sizes = onWorker(new Callable<List<EventSizeInfo>>()
        {
            @Override
            public List<EventSizeInfo> call() throws Exception
            {
                for (int i = 1; i <= 5; i++)
                {
                    store.indexOfRecord(event(i * 1000L, i % 2 == 0 ? "critical" : "custom_event", "user-" + i));
                }
                return store.getSummaries();
            }
        });
        assertEquals(5, sizes.size());
        assertEquals("1", sizes.get(0).getRowId());

        List<EventEntry> left = onWorker(new Callable<List<EventEntry>>()
        {
            @Override
            public List<EventEntry> call()
            {
                store.removeRecords(Collections.singletonList("1"));
                store.addRecords(Collections.singletonList("critical"));
                return store.getRecords();
            }
        });
        assertEquals(2, left.size());
        for (EventEntry entry : left)
        {
            assertEquals("custom_event", entry.getEventType());
        }

        onWorker(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                store.indexOfRecord(event(6000, "custom_event", "user-6"));
                store.indexOfRecord(event(7000, "custom_event", "user-7"));
                store.clearRecords();
                return null;
            }
        });
        assertEquals(4, storageInfo.get().getEntriesBefore());
        assertEquals(2, storageInfo.get().getEntriesAfter());
        JSONObject oldest = onWorker(new Callable<List<EventEntry>>()
        {
            @Override
            public List<EventEntry> call()
            {
                return store.getRecords();
            }
        }).get(0).getValues();
        assertTrue(oldest.getString("user_id"), oldest.getString("user_id").equals("user-6"));
    }

    @Test
    public void trimmingWithAnEmptyPriorityGroupKeepsHalfTheEvents() throws Exception
    {
        store.setPriorityGroups(Arrays.asList(Collections.singletonList("critical"), Collections.<String>emptyList()));
        List<EventEntry> left = onWorker(new Callable<List<EventEntry>>()
        {
            @Override
            public List<EventEntry> call() throws Exception
            {
                for (int i = 1; i <= 4; i++)
                {
                    store.indexOfRecord(event(i * 1000L, i == 1 ? "critical" : "custom_event", "user-" + i));
                }
                store.clearRecords();
                return store.getRecords();
            }
        });
        assertNull(databaseError.get());
        assertEquals(2, left.size());
        assertEquals("critical", left.get(0).getEventType());
    }
}

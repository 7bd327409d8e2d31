/*
 * Runs operations on a RecordStore off the caller's thread. Each public method builds a TaskRunner
 * job on the shared background pool and starts it at once, so the call returns before the work is
 * done, and this class enforces no order between separate calls. Store and load report through
 * callbacks, where false or null stands for failure; clear, delete and remove give no result.
 * Instances are made through the Builder, which requires both a store and an uncaught-exception
 * handler.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.ErrorProcessor;
import com.nornera.android.core.private_.EventEntry;
import com.nornera.android.core.private_.EventSizeInfo;
import com.nornera.android.core.private_.RecordStore;
import com.nornera.android.core.private_.RunnableProcessor;
import com.nornera.android.core.private_.TaskRunner;
import com.nornera.android.core.private_.ThreadPools;
import com.nornera.android.core.util.Validator;

import java.util.List;

public class AsyncStorage
{
    /**
     * This field is public and non-final, so any holder of the instance can swap the store that
     * later jobs read when they execute.
     */
    public RecordStore storage;
    private Thread.UncaughtExceptionHandler exceptionHandler;


    protected AsyncStorage(Builder builder)
    {
        storage = builder.storage;
        exceptionHandler = builder.exceptionHandler;
    }

    /**
     * The store's indexOfRecord result is turned into a boolean: only exactly 1 gives true, so 0
     * or 2 both give false, and a failed step also gives false. A null callback is allowed and
     * skipped.
     */
    public void storeItem(final EventEntry item, final ResultCallback callback)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        int itemId = storage.indexOfRecord(item);
                        if(callback != null)
                        {
                            callback.onResult(itemId == 1 ? true : false);
                        }
                    }
                })
                .onFailure(new ErrorProcessor()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        if(callback != null)
                        {
                            callback.onResult(false);
                        }
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * On success it is called from inside the background step, not on the thread that called
     * storeItem.
     */
    public interface ResultCallback
    {
        void onResult(boolean status);
    }

    /**
     * The row ids go to the store from a background job that has no failure step and no callback,
     * so the caller cannot learn whether it worked.
     */
    public void deleteItems(final List<String> rowIds)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        storage.addRecords(rowIds);
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * Success passes the summaries to onEntriesLoaded and failure passes null; onItemsLoaded is
     * never called from here.
     */
    public void loadAllItems(final QueryCallback callback)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        List<EventSizeInfo> entries = storage.getSummaries();
                        if(callback != null)
                        {
                            callback.onEntriesLoaded(entries);
                        }
                    }
                })
                .onFailure(new ErrorProcessor()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        if(callback != null)
                        {
                            callback.onEntriesLoaded(null);
                        }
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * Success delivers the matching records through onItemsLoaded and failure delivers null, so
     * implementers must treat null as an error rather than as an empty result.
     */
    public void loadItems(final List<String> ids, final QueryCallback callback)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        List<EventEntry> entries = storage.getRecordsByKeys(ids);
                        if(callback != null)
                        {
                            callback.onItemsLoaded(entries);
                        }
                    }
                })
                .onFailure(new ErrorProcessor()
                {
                    @Override
                    public void handle(Throwable error)
                    {
                        if(callback != null)
                        {
                            callback.onItemsLoaded(null);
                        }
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * Calls the store's clearRecords in the background and reports neither completion nor failure.
     */
    public void clearAll()
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        storage.clearRecords();
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * Each call is started as its own job and not awaited, so a caller that needs this removal to
     * finish before a later load must arrange that itself.
     */
    public void removeItems(final List<String> ids)
    {
        TaskRunner.builder()
                .setExecutor(ThreadPools.getBackgroundPool())
                .step(new RunnableProcessor()
                {
                    @Override
                    public void execute()
                    {
                        storage.removeRecords(ids);
                    }
                })
                .uncaughtHandler(exceptionHandler)
                .start();
    }

    /**
     * Both loads share one interface, so an implementer must supply both methods even though each
     * load calls only one of them.
     */
    public interface QueryCallback
    {
        void onItemsLoaded(List<EventEntry> items);
        void onEntriesLoaded(List<EventSizeInfo> sizeInfos);
    }

    public static class Builder
    {
        private RecordStore storage;
        private Thread.UncaughtExceptionHandler exceptionHandler;

        public Builder setStorage(RecordStore storage)
        {
            this.storage = storage;
            return this;
        }

        public Builder setExceptionHandler(Thread.UncaughtExceptionHandler handler)
        {
            this.exceptionHandler = handler;
            return this;
        }

        /**
         * Both the store and the handler are checked with Validator.notNull before construction,
         * since every job uses both.
         */
        public AsyncStorage build()
        {
            Validator.notNull(storage, "Storage");
            Validator.notNull(exceptionHandler, "Uncaught Exception Handler");
            return new AsyncStorage(this);
        }
    }
}

/*
 * Wraps one DatabaseHelper and counts outstanding acquire calls, opening the helper on demand and
 * closing it only when that count is 0, either through closeIfIdle or through a timer that fires a
 * fixed time after the latest acquire. Every public method, and the timer task, locks the manager
 * instance, so a close can't interleave with an acquire. Each method first runs
 * Validator.notMainThread, and anything thrown inside is routed to resetDatabase. resetDatabase
 * closes the helper, deletes the database file by name and passes the throwable to an optional
 * uncaught-exception handler.
 */
package com.nornera.android.core.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.IdleTimer;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wrapper class providing thread-safe acquire and release functions for the database helper.
 */
public class DatabaseManager
{

    /*
     * Constants
     * ************************************************************************
     */

    private static final int DEFAULT_TIMEOUT_SECONDS = 60;

    private static final String TAG = Logger.getTag(DatabaseManager.class);

    /*
     * State
     * ************************************************************************
     */

    private IdleTimer idleTimer;

    /**
     * Created once in the constructor and never replaced; a reset closes it but keeps the same
     * object, which the next acquire reopens.
     */
    private DatabaseHelper database;

    /**
     * Used by resetDatabase to delete the database file through the application context.
     */
    private String databaseName;

    /**
     * Counts nested acquire calls that have not yet been released. The database is opened by
     * acquire whenever it is closed and may be closed only at 0.
     */
    private final AtomicInteger referenceCount = new AtomicInteger();

    /**
     * Held weakly, so the manager does not keep the handler alive; once it has been collected,
     * notifyErrorHandler drops errors without reporting them.
     */
    private WeakReference<Thread.UncaughtExceptionHandler> errorHandler;

    /*
     * Public Constructors
     * ************************************************************************
     */

    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Thread.UncaughtExceptionHandler errorHandler)
    {
        // Stores the context in AppContext, which resetDatabase reads back to delete the file.
        AppContext.setContext(context);
        this.databaseName = name;
        this.database = new DatabaseHelper(context, name, factory, version);
        // With a null handler the field stays null, and notifyErrorHandler does nothing.
        if(errorHandler != null)
        {
            this.errorHandler = new WeakReference<>(errorHandler);
        }
    }

    /*
     * Public Methods
     * ************************************************************************
     */

    public synchronized void release()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");
            // The count never goes below 0: a release without a matching acquire leaves it at 0.
            if(referenceCount.intValue() > 0)
            {
                referenceCount.decrementAndGet();
            }
        }
        catch(Throwable throwable)
        {
            resetDatabase(throwable); // throwable should be delivered to the error handler
        }
    }

    /**
     * Closes only when no acquire is outstanding, and cancels the pending idle timer since nothing
     * is left to close. The inner block on the same monitor does not block, because Java monitors
     * are reentrant.
     */
    public void closeIfIdle()
    {
        synchronized(this)
        {
            try
            {
                Validator.notMainThread("Database methods should not be called on the main thread");
                if(referenceCount.intValue() == 0
                        && database != null
                        && database.isOpen())
                {
                    database.closeDatabase();
                    synchronized(this)
                    {
                        if(idleTimer != null)
                            idleTimer.cancel();
                    }
                }
            }
            catch(Throwable throwable)
            {
                resetDatabase(throwable); // throwable should be delivered to the error handler
            }
        }
    }

    public void registerListener(DatabaseListener listener)
    {
        this.database.setListener(listener);
    }

    /**
     * Returns null when anything fails after the database has been reset, so callers must check
     * the result. Because the open check comes after the increment, a failed open leaves the count
     * raised.
     */
    public synchronized DatabaseHelper acquire()
    {
        try
        {
            Validator.notMainThread("Database methods should not be called on the main thread");

            // The database is opened whenever it is closed. Nested acquires reuse the open helper.
            referenceCount.incrementAndGet();
            if(!this.database.isOpen())
            {
                database.open();
            }

            if(idleTimer != null)
            {
                idleTimer.cancel();
            }

            // A new timer is made on every acquire, so the close comes getIdleTimeoutSeconds after
            // the most recent acquire rather than the first.
            idleTimer = new IdleTimer();
            idleTimer.schedule(idleCloseTask, getIdleTimeoutSeconds(), TimeUnit.SECONDS);
            return database;
        }
        catch(Throwable throwable)
        {
            resetDatabase(throwable); // throwable should be delivered to the error handler
        }
        return null;
    }

    /**
     * Subclasses can override this to change the idle delay; the default is 60 seconds.
     */
    protected int getIdleTimeoutSeconds()
    {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    /**
     * Runs on the timer's thread and locks the manager like acquire does. It closes only if every
     * acquire has been released by then; otherwise it leaves the helper open.
     */
    private Runnable idleCloseTask = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                synchronized(DatabaseManager.this)
                {
                    Validator.notMainThread("Database methods should not be called on the main thread");
                    if(referenceCount.intValue() == 0
                            && database != null
                            && database.isOpen())
                    {
                        database.closeDatabase();
                    }
                }
            }
            catch(Throwable throwable)
            {
                resetDatabase(throwable); // throwable should be delivered to the error handler
            }
        }
    };

    /**
     * Final, so subclasses cannot change the recovery path. If closing or deleting throws, that
     * second error is reported instead of the original throwable.
     */
    public final synchronized void resetDatabase(Throwable throwable)
    {
        try
        {
            if(database != null && database.isOpen())
            {
                database.closeDatabase();
                // Outstanding holders stay counted, so their later release calls stay balanced.
                if(idleTimer != null)
                    idleTimer.cancel();
            }

            Context app = AppContext.get();
            app.deleteDatabase(databaseName);
            notifyErrorHandler(throwable);
        }
        catch(Throwable error)
        {
            notifyErrorHandler(error);
        }
    }

    /**
     * The handler is called on whichever thread hit the failure, which can be the timer thread
     * when the failure comes from idleCloseTask.
     */
    private void notifyErrorHandler(Throwable throwable)
    {
        if(errorHandler != null)
        {
            final Thread.UncaughtExceptionHandler handler = errorHandler.get();
            if(handler != null)
            {
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}

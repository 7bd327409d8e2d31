/*
 * Turns activity lifecycle callbacks into foreground and background notifications for one
 * Listener. Resume and pause callbacks are posted to a worker thread, which records the name of
 * the resumed activity and derives ACTIVE when one is recorded and IDLE otherwise. A change of
 * state is sent through MonitorHandler on the worker's looper. Becoming active is reported at
 * once, becoming idle only after a two-second delay, and a change that arrives while a message is
 * still pending cancels that message instead. start registers with the lifecycle tracker and stop
 * unregisters and quits the worker.
 */
package com.nornera.android.common.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ActivityLifecycleEvent;
import com.nornera.android.core.private_.ActivityLifecycleMonitor;
import com.nornera.android.core.util.WorkerThread;

import java.util.concurrent.TimeUnit;

public class AppActionMonitor implements ActivityLifecycleMonitor.LifecycleListener,
        Thread.UncaughtExceptionHandler
{
    static final int STATE_IDLE = 0;

    static final int STATE_ACTIVE = 1;

    private static final int MESSAGE_STATE_CHANGE = 1;

    private static final String TAG = Logger.getTag( AppActionMonitor.class );

    private final WorkerThread worker;

    private final MonitorHandler handler;

    private final ActivityLifecycleMonitor lifecycleTracker;

    /**
     * Delay before an idle state is reported: 2 seconds, or 2000 ms.
     */
    private static final long STATE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis( 2L );

    /**
     * Written only by updateState, inside posted runnables; setListener and handleMessage read it.
     */
    int state = STATE_IDLE;

    /**
     * Name of the activity most recently resumed and not yet paused, or null when none is
     * recorded.
     */
    String currentActivity;

    private Thread.UncaughtExceptionHandler previousUncaughtHandler;

    Listener listener;


    public AppActionMonitor( )
    {
        worker = new WorkerThread( "App Action Monitor", previousUncaughtHandler );
        worker.start();
        // Bound to the worker's looper, so handleMessage runs on the worker thread.
        handler = new MonitorHandler( worker.getLooper() );
        lifecycleTracker = ActivityLifecycleMonitor.getInstance();
    }


    public void clearListener( )
    {
        listener = null;
    }


    private class MonitorHandler extends Handler
    {
        private MonitorHandler( Looper looper )
        {
            super( looper );
        }


        /**
         * Reads state when the message is delivered, not when it was scheduled, so the listener
         * hears the state as it is at delivery.
         */
        @Override public void handleMessage( Message message )
        {
            switch ( message.what ) {
                case MESSAGE_STATE_CHANGE:
                    if ( listener != null ) {
                        if ( state == STATE_ACTIVE ) {
                            listener.onForeground();
                        } else {
                            listener.onBackground();
                        }
                    }
                    break;

                default:
                    // Message codes other than the state change get default Handler handling.
                    super.handleMessage( message );
                    break;
            }
        }
    }


    @Override public void onCreated( ActivityLifecycleEvent event )
    {
        /* Nothing to do here */
    }


    @Override public void onStarted( ActivityLifecycleEvent event )
    {
        /* Nothing to do here */
    }


    @Override public void onResumed( final ActivityLifecycleEvent event )
    {
        worker.post( new Runnable() {
            @Override public void run( )
            {
                // The screen change is reported before currentActivity and state are updated.
                if ( listener != null ) {
                    listener.onScreenChanged( event.getActivityName() );
                }

                currentActivity = event.getActivityName();

                updateState();
            }
        } );
    }


    @Override public void onStopped( ActivityLifecycleEvent event )
    {
        /* Nothing to do here */
    }


    @Override public void onPaused( final ActivityLifecycleEvent event )
    {
        worker.post( new Runnable() {
            @Override public void run( )
            {
                if ( listener != null ) {
                    listener.onIdle();
                }

                // Clears only when the paused activity is the recorded one. If B resumed before
                // A's pause arrives, currentActivity stays "B" and the state stays active.
                if ( currentActivity != null && currentActivity.equals( event.getActivityName() ) ) {
                    currentActivity = null;
                }

                updateState();
            }
        } );
    }


    @Override public void onSaveInstanceState( ActivityLifecycleEvent event )
    {
        /* Nothing to do here */
    }


    @Override public void onDestroyed( ActivityLifecycleEvent event )
    {
        /* Nothing to do here */
    }

    @Override public void uncaughtException( Thread t, Throwable e )
    {
        // Forwards only to the handler given to start; before start the exception is dropped here.
        if ( previousUncaughtHandler != null ) {
            previousUncaughtHandler.uncaughtException( t, e );
        }
    }


    private void updateState( )
    {
        // Example: previous state IDLE and currentActivity "Main" gives ACTIVE and a scheduled
        // notification; an unchanged state schedules nothing.
        int previousState = state;
        state = currentActivity != null ? STATE_ACTIVE : STATE_IDLE;

        if ( state != previousState ) {
            scheduleStateNotification();
        }
    }


    private void scheduleStateNotification( )
    {
        // A pending message means the earlier change has not been reported yet, so the two changes
        // cancel out. Example: a pause at 0 ms schedules idle for 2000 ms; a resume at 500 ms
        // removes that message, and neither callback fires.
        if ( handler.hasMessages( MESSAGE_STATE_CHANGE ) ) {
            handler.removeMessages( MESSAGE_STATE_CHANGE );
        } else if ( state == STATE_ACTIVE ) {
            handler.sendEmptyMessage( MESSAGE_STATE_CHANGE );
        } else {
            handler.sendEmptyMessageDelayed( MESSAGE_STATE_CHANGE, STATE_DELAY_MILLIS );
        }
    }



    /**
     * Stores the handler that uncaughtException forwards to, then starts receiving lifecycle
     * callbacks.
     */
    public void start( Thread.UncaughtExceptionHandler uncaughtExceptionHandler )
    {
        previousUncaughtHandler = uncaughtExceptionHandler;
        lifecycleTracker.addListener( this, true );
    }


    public void stop( )
    {
        lifecycleTracker.removeListener( this );
        worker.quit();
    }


    /**
     * Reports the current state synchronously on the caller's thread, so listener must be non-null
     * here even though clearListener may null the field later.
     */
    public void setListener( Listener listener )
    {
        this.listener = listener;

        if ( state == STATE_ACTIVE ) {
            listener.onForeground();
        } else {
            listener.onBackground();
        }
    }

    /**
     * Callbacks run on the worker thread, except the first one, which setListener makes on its
     * caller's thread.
     */
    public interface Listener
    {
        void onForeground( );

        void onScreenChanged( String activityName );

        void onBackground( );

        void onIdle( );
    }
}

/*
 * Gives the current app state string and starts tracking with an uncaught-exception handler.
 */
package com.nornera.android.common.data;

public interface SessionTracker
{

    String getState();

    void start(Thread.UncaughtExceptionHandler uncaughtExceptionHandler );

}

package com.evroren.celcoin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the test JVM the default uncaught-exception handler that Android always has. Crashlytics,
 * which CelcoinApp starts in every test, hands a background thread's failure to that handler and
 * ends the process when there is none; SDK threads of one test can still finish during the next.
 * The failure is printed instead.
 */
public class BackgroundThreadFailures extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> {
            System.err.println("Uncaught in " + thread.getName());
            failure.printStackTrace();
        });
    }
}

/*
 * Contract for reporting errors tagged with an SDK module, with start, stop and flush controlling
 * the reporting lifecycle.
 */
package com.nornera.android.common.data;

import com.nornera.android.common.core.SdkModule;

public interface ErrorReporter
{

    void start();

    void logError(String tag, Throwable throwable, SdkModule module);

    void logError(String tag, Throwable throwable, SdkModule module, boolean disableModule);

    void stop();

    void flush();
}

/*
 * Adapts the ErrorListener callback to the common ErrorReporter. It forwards every handled error
 * with the tag and module given at construction and a fixed false flag.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.private_.ErrorListener;
import com.nornera.android.engagement.core.EngageModules;

public class ErrorReporter implements ErrorListener {

    private com.nornera.android.common.data.ErrorReporter errorNotifier;
    private EngageModules.EngageModule errorEvent;
    private String errorTag;

    public ErrorReporter(com.nornera.android.common.data.ErrorReporter errorNotifier, EngageModules.EngageModule errorEvent, String errorTag) {
        this.errorNotifier = errorNotifier;
        this.errorEvent = errorEvent;
        this.errorTag = errorTag;
    }

    @Override
    public void handle(Throwable error) {
        // A null notifier is accepted at construction and makes this listener do nothing, rather
        // than fail.
        if (this.errorNotifier != null) {
            this.errorNotifier.logError(this.errorTag, error, this.errorEvent, false);
        }
    }
}

/*
 * On start(), asks an InstallStateChecker for the install state and acts on the reported string.
 * The three recognised states are published on the event bus as the BackupDetectionEvent itself.
 * "error" is logged with the attached error under the SDK module. Any other value is ignored.
 * Instances come only from newBuilder(), whose builder performs no null checks, and the
 * constructor also sets AppContext's context.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

import java.util.Arrays;
import java.util.List;

public class InstallStateHandler implements Startable {

    private static final String logTag = Logger.getTag(InstallStateHandler.class);

    /**
     * Only these states are published, matched by exact, case-sensitive string equality.
     */
    private static final List<String> VALID_STATES =
            Arrays.asList("backup",
                    "fresh_install",
                    "upgrade");


    private ErrorReporter errorLogger;
    private EventBus eventStream;
    private InstallStateChecker stateProvider;

    public static InstallStateHandlerBuilder newBuilder() {
        return new InstallStateHandlerBuilder();
    }

    @Override
    public void start() {
        // Reads the state once per start() call, so calling start() again publishes or logs again.
        BackupDetectionEvent result = stateProvider.getState();
        String state = result.getState();

        if (VALID_STATES.contains(state)) {
            eventStream.publish(result);
        } else if ("error".equals(state)) {
            errorLogger.logError(logTag, result.getError(), CommonModules.SDK, false);
        }
    }

    private InstallStateHandler(InstallStateHandlerBuilder builder) {
        AppContext.setContext(builder.context);
        this.errorLogger = builder.errorLogger;
        this.eventStream = builder.eventStream;
        this.stateProvider = builder.stateProvider;
    }

    public static class InstallStateHandlerBuilder {
        private Context context;
        private ErrorReporter errorLogger;
        private EventBus eventStream;
        private InstallStateChecker stateProvider;

        private InstallStateHandlerBuilder() {
        }

        public InstallStateHandlerBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public InstallStateHandlerBuilder setLogger(ErrorReporter errorLogger) {
            this.errorLogger = errorLogger;
            return this;
        }

        public InstallStateHandlerBuilder setEventStream(EventBus stream) {
            this.eventStream = stream;
            return this;
        }

        public InstallStateHandlerBuilder setStateProvider(InstallStateChecker provider) {
            this.stateProvider = provider;
            return this;
        }

        public InstallStateHandler build() {
            return new InstallStateHandler(this);
        }
    }
}

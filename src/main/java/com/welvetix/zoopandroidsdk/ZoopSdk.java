/*
 * Holds process-wide SDK state: initialize records the application context, sets up log storage
 * and parameters, and marks the SDK ready, while checkInitialized is the guard other entry points
 * call first.
 */
package com.welvetix.zoopandroidsdk;

import android.content.Context;

import com.welvetix.zoopandroidsdk.commons.AppContext;
import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ZoopDatabaseHelper;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;

public class ZoopSdk {
    static Boolean initialized = false;
    public static String sdkToken = null;
    public static Context appContext = null;

    public static void checkInitialized() throws Exception {
        ZoopLog.logDebugText("Zoop checking...");
        if (!initialized) {
            ZoopLog.logDebugText("could not check. Not initialized yet.");
            // A plain Exception, so setters such as setTerminal pass it to their caller and the
            // charge thread logs it.
            throw new Exception("ZoopAPI not properly initialized");
        }
        ZoopLog.logDebugText("checked!");
    }

    public static Context getAppContext() {
        return ZoopSdk.appContext;
    }

    public static void initialize(Context c) throws Exception {
        ZoopLog.logDebugText("Zoop initialized");
        initialized = true;
        appContext = c;
        setAppContext(c);

        // Runs after the context is stored, since AppContext receives it back through
        // getAppContext.
        AppContext.setContext(getAppContext());
        ZoopLog.logDatabaseOpen(ZoopDatabaseHelper.getInstance());
        ParameterStore.getInstance().initialize(null);
    }

    public static void setAppContext(Context context) {
        ZoopSdk.appContext = context;
    }
}

package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZoopDatabaseHelper;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.PaymentHandler;
import com.welvetix.zoopandroidsdk.terminal.TerminalCallback;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The SDK as the app starts it, on a fresh parameter database, and a caller that records what it is told. */
class TestSdk {

    static void initialize() throws Exception {
        // the database helper is a process-wide singleton; each test has a new application
        Field instance = ZoopDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ZoopSdk.initialize(RuntimeEnvironment.getApplication());
    }

    /** Records the display, the payment outcome and the discovery callbacks, as the sale screen gets them. */
    static class Caller implements DisplayListener, PaymentHandler, TerminalCallback {
        final List<String> messages = new CopyOnWriteArrayList<>();
        final CountDownLatch outcome = new CountDownLatch(1);
        volatile JSONObject success;
        volatile JSONObject error;
        volatile Vector<JSONObject> listed;
        volatile JSONObject found;
        volatile JSONObject selected;
        volatile int selectedIndex = -1;
        volatile boolean bluetoothDisabled;

        @Override public void showMessage(String message, DisplayAction displayAction, String qualifier) { messages.add(message); }
        @Override public void showState(String message, DisplayAction displayAction) { messages.add(message); }
        @Override public void onOpen() { }
        @Override public void onSuccess(JSONObject response) { success = response; outcome.countDown(); }
        @Override public void onClose() { }
        @Override public void onError(JSONObject response) { error = response; outcome.countDown(); }
        @Override public void onBluetoothDisabled() { bluetoothDisabled = true; }
        @Override public void onTerminalSelected(JSONObject terminal, Vector<JSONObject> terminals, int index) { selected = terminal; selectedIndex = index; }
        @Override public void onTerminalFound(JSONObject terminal, Vector<JSONObject> terminals, int index) { found = terminal; }
        @Override public void onTerminalListLoaded(Vector<JSONObject> terminals) { listed = new Vector<>(terminals); }
    }
}

/*
 * Turns the Bluetooth adapter on and blocks the calling thread for up to 20 seconds until a
 * STATE_ON broadcast arrives. A receiver registered on the application context for the length of
 * the call follows ACTION_STATE_CHANGED and calls enable() again whenever the adapter reports off.
 * These calls share a cap of 3 enable() calls per instance with the initial call. A call made
 * within the minimum interval since the last run only logs and returns; that interval is tracked
 * in a static field across all instances.
 */
package com.welvetix.zoopandroidsdk.channel;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welvetix.zoopandroidsdk.ZoopSdk;
import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BluetoothEnabler {
    /**
     * One-shot per instance: after the first STATE_ON it stays at zero, so a later call on the
     * same instance does not wait.
     */
    private CountDownLatch stateLatch = new CountDownLatch(1);
    /**
     * Counts enable() calls from both the initial check and the receiver. It is never reset, so an
     * instance stops enabling after 3.
     */
    private int enableAttempts = 0;

    public void enableBluetooth( final BluetoothAdapter adapter) {
        try {
            long ts = Calendar.getInstance().getTimeInMillis();
            // Example: with the default of 300,000 ms, a run at 1,000,000 ms blocks a call at
            // 1,200,000 ms (difference 200,000) but not one at 1,400,000 ms. lastEnableTime starts
            // at 0, so the first call runs.
            long lastEnableDelta = ParameterStore.getInstance().getLongOrDefault("METTTLRBC", 300*1000); //300,000ms

            if (ts - lastEnableTime > lastEnableDelta) {
                // Stamped before trying, so even a failed try holds off the next one for the whole
                // interval.
                lastEnableTime = ts;

                ZoopLog.logDebugEvent(677165);
                // the receiver follows the adapter's state while this call waits
                BroadcastReceiver mReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                            switch (state) {
                                case BluetoothAdapter.STATE_OFF:
                                    ZoopLog.logDebugEvent(677178);
                                    if (BluetoothEnabler.this.enableAttempts < 3) {
                                        // The adapter may go fully off after this call started, so
                                        // the receiver tries enabling again, within the same cap
                                        // of 3.
                                        adapter.enable();
                                        BluetoothEnabler.this.enableAttempts++;
                                    } else {
                                        ZoopLog.logDebugEventWithValue(677167, BluetoothEnabler.this.enableAttempts);
                                    }
                                    break;
                                case BluetoothAdapter.STATE_TURNING_OFF:
                                    ZoopLog.logDebugEvent(677179);
                                    break;
                                case BluetoothAdapter.STATE_ON:
                                    ZoopLog.logDebugEvent(677176);
                                    stateLatch.countDown();
                                    break;
                                case BluetoothAdapter.STATE_TURNING_ON:
                                    ZoopLog.logDebugEvent(677177);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };

                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                ZoopSdk.getAppContext().registerReceiver(mReceiver, filter);

                // only try to enable if bluetooth is off or turning off
                int bleState = adapter.getState();
                if (BluetoothAdapter.STATE_OFF == bleState || BluetoothAdapter.STATE_TURNING_OFF == bleState)  {

                    ZoopLog.logDebugEvent(677175);
                    if (BluetoothEnabler.this.enableAttempts < 3) {
                        adapter.enable();
                        BluetoothEnabler.this.enableAttempts++;
                    } else {
                        ZoopLog.logDebugEventWithValue(677167, BluetoothEnabler.this.enableAttempts);
                    }
                }

                // The outcome is only logged; callers get no result and must check the adapter
                // state themselves.
                if (true == stateLatch.await(20, TimeUnit.SECONDS)) {
                    ZoopLog.logTraceEvent(677180,0);
                } else {
                    ZoopLog.logTraceEvent(677181,0);
                }
                ZoopSdk.getAppContext().unregisterReceiver(mReceiver);
                
            } else {
            	ZoopLog.logDebugEvent(677166);
            }
        } catch(final Exception e) {
            ZoopLog.logThrowable(677050, e);
        }
    }

    /**
     * Static, so the interval applies across every instance in the process.
     */
    private static long lastEnableTime = 0;
}

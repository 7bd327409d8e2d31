/*
 * Implements Channel over an RFCOMM Bluetooth socket. open takes the device address from the
 * config's "uri" and passes it to connectToDevice. connectToDevice first tries the connect
 * strategy saved under "connectToCall" in the ParameterStore, and otherwise falls back to
 * connectWithRetries. Every attempt runs on its own thread in attemptConnect, which waits on the
 * cancelSignal latch, so disconnect can abort a connect in progress by signalling that latch.
 * After a connect succeeds, openStreams must run before read, write or available, which use the
 * socket streams directly.
 */
package com.welvetix.zoopandroidsdk.channel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ParameterStoreBase;
import com.welvetix.zoopandroidsdk.commons.TrackedCountDownLatch;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.commons.SdkUtils;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothConnection implements Channel {
    /**
     * Receives status messages during connectToDevice; it may be null, so every use checks it
     * first.
     */
    DisplayListener listener;
    private OutputStream outputStream = null;
    private InputStream inputStream = null;
    /**
     * Set by whichever connect helper ran last, including from the connect thread; close and
     * disconnect clear it.
     */
    BluetoothSocket socket = null;
    /**
     * Last address passed to connectToDevice; a null argument reuses it.
     */
    private String address = null;

    /**
     * Replaced by a new latch on every attemptConnect call. The connect thread counts it down when
     * it finishes, disconnect signals it, and the connect paths check isSignaled after each
     * attempt so they stop retrying.
     */
    public TrackedCountDownLatch cancelSignal;

    private final static UUID serialPortServiceClass = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");



    /**
     * Opens an unauthenticated RFCOMM socket to the service with UUID serialPortServiceClass,
     * without checking for a pairing first. Returns true or throws the IOException from connect,
     * so it never returns false.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private boolean connectInsecure(String address) throws IOException {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        socket = device.createInsecureRfcommSocketToServiceRecord(serialPortServiceClass);
        socket.connect();
        return true;
    }

    /**
     * Connects only if the address exactly matches a paired device; compareTo is case-sensitive,
     * so "aa:.." does not match "AA:..". Returns false when no paired device matches, including
     * when none are paired; a failed connect throws IOException instead.
     */
    private boolean connectBonded(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> btDeviceList = adapter.getBondedDevices();
        if (btDeviceList.size() > 0) {
            for (BluetoothDevice device : btDeviceList) {
                if (device.getAddress().compareTo(address) == 0) {
                    socket = device.createRfcommSocketToServiceRecord(serialPortServiceClass);
                    socket.connect();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Chooses how to create the socket from the running API level. Below GINGERBREAD_MR1 it uses a
     * fixed service UUID, from ICE_CREAM_SANDWICH_MR1 on the first UUID the device advertises, and
     * in between the hidden createRfcommSocket(int) on channel 1. Every failure is logged and
     * becomes false; nothing is thrown.
     */
    @SuppressLint("NewApi")
    private boolean connectByVersion(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.GINGERBREAD_MR1) {
                ZoopLog.logDebugEvent(677393);
                socket = device.createRfcommSocketToServiceRecord(UUID.fromString("04c6093b-0000-1000-8000-00805f9b34fb"));
            } else if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                ZoopLog.logDebugEvent(677394);
                ParcelUuid[] uuids = device.getUuids();
                // If getUuids returns null or an empty array, this throws and the outer catch
                // returns false.
                UUID serviceUuid    = uuids[0].getUuid();
                socket = device.createRfcommSocketToServiceRecord(serviceUuid);
            } else {
                ZoopLog.logDebugEvent(677395);
                Method m = device.getClass().getMethod(
                        "createRfcommSocket", new Class[] {int.class});

                socket = (BluetoothSocket) m.invoke(device, 1);
            }

            if (null == socket) return false;
            try {
                // An active discovery scan is stopped before connect, since scanning slows
                // connection setup.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                socket.connect();
                ZoopLog.logDebugEvent(677378);
                return true;
            } catch(Exception _e) {
                ZoopLog.logThrowable(677345, _e);
                return false;
            }
        } catch(Exception _dc) {
            ZoopLog.logThrowable(677341, _dc);
            return false;
        }
    }


    /**
     * Makes up to 4 attempts through attemptConnect, all with the same strategy, and returns true
     * on the first success. It returns false only when cancelSignal is raised; running out of
     * attempts or any unexpected exception becomes a ZoopTerminalException.
     */
    private boolean connectWithRetries(String address, int nOverrideConnectToCall) {
        try {
            int attempt = 0;
            boolean connected = false;
            int connectToCall = 0;
            for (attempt = 0; attempt < 4; attempt++) {
                // The strategy is the override when it is not -1 and is below 4, otherwise 0. For
                // example, -1 or 7 give 0 on all four attempts, and 2 gives 2.
                if (nOverrideConnectToCall != -1 && nOverrideConnectToCall < 4) {
                    connectToCall = nOverrideConnectToCall;
                } else {
                    connectToCall = 0;
                }
                ParameterStore.getInstance().getStringById(878463)
                        .replace("[ATTEMPT_NUMBER]", Integer.toString(attempt+2))
                        .replace("[TOTAL_NUMBER_OF_ATTEMPTS]", Integer.toString(5));

                connected = attemptConnect(address, connectToCall);
                // A cancel wins even over a success: a socket that was just connected is closed,
                // so the caller is not left with a live link.
                if (true == cancelSignal.isSignaled()) {
                    if (true == connected) {
                        socket.close();
                        socket = null;
                    }
                    return false;
                }
                if (true == connected) {
                    ParameterStoreBase ps = ParameterStore.getInstance();
                    // Saving the working strategy lets the next connectToDevice try it once before
                    // any retry loop.
                    ps.setLong("connectToCall", connectToCall);
                    ZoopLog.logDebugEventWithValue(677385, connectToCall);
                    return true;
                }
            }
            ZoopLog.logEvent(677386);
            // The first catch rethrows this unchanged, and any other exception is logged and
            // mapped to the same codes.
            throw new ZoopTerminalException(677365, 8781001);
        } catch (ZoopTerminalException _zte) {
            throw _zte;
        } catch (Exception e) {
            ZoopLog.logThrowable(677343, e);
            throw new ZoopTerminalException(677365, 8781001);
        }
    }

    /**
     * Close the connection with bluetooth
     */
    @Override
    public void disconnect() {
        // The socket is closed only if one is open. The cancel signal is raised unless close()
        // fails.
        try {
            if (null != socket) {
                socket.close();
                socket = null;
            }
            cancelSignal.signal();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an available number of bytes
     * @return number of available bytes
     * @throws IOException
     */
    @Override
    public int available() throws IOException {
        // Valid only after openStreams has run; until then inputStream is null.
        return inputStream.available();
    }

    /**
     * Close inputStream, outputStream, and socket
     */
    @Override
    public void close() {
        // Everything is released only while a socket is held; with a null socket the call does
        // nothing.
        if (null != socket) {

            // Streams close before the socket. Each failure is logged and ignored so the remaining
            // resources are still released, and each field is nulled so a second call does
            // nothing.
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    ZoopLog.logThrowable(677362, e);
                }
                outputStream = null;
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    ZoopLog.logThrowable(677363, e);
                }
                inputStream = null;
            }

            if (null != socket) {
                try {
                    socket.close();
                } catch(Exception e) {
                    ZoopLog.logThrowable(677364, e);
                }
            }

            socket = null;

        }
    }

    /**
     * Connect to the device whose address is in the "uri" field of the config
     * @param config
     * @param _listener
     * @throws JSONException
     */
    @Override
    public void open(JSONObject config, DisplayListener _listener) throws JSONException {
        listener = _listener;
        // A missing "uri" throws JSONException; connect failures reach the caller as
        // ZoopTerminalException from connectToDevice.
        String address = SdkUtils.stripUntilDoubleSlash(config.getString("uri"));
        connectToDevice(address);
    }


    /**
     * Write a single byte
     * @param value byte information
     * @throws IOException
     */
    @Override
    public void writeByte(int value) throws IOException {
        // Only the low 8 bits of value are sent; openStreams must have run first.
        outputStream.write(value);
    }

    /**
     * Connects straight to RFCOMM channel 1 through the hidden createRfcommSocket(int), with no
     * service UUID. Any failure, including the method being absent, is logged and returns false.
     */
    public boolean connectReflective(String _address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(_address);

        java.lang.reflect.Method m;
        try {
            Class<?>[] signature = new Class<?>[1];
            signature[0] = Integer.TYPE;
            m = device.getClass().getMethod("createRfcommSocket", signature);

            socket = (BluetoothSocket) m.invoke(device, Integer.valueOf(1));
            socket.connect();
            return true;
        } catch (Exception e) {
            ZoopLog.logThrowable(677047, e);
            return false;
        }
    }


    /**
     * Connect to the bluetooth device; a null address reuses the last one
     * @param addr device address
     */
    public void connectToDevice(String addr) {
        try{
            int nOverrideConnectToCall = 0;
            if (addr == null) {
                addr = address;
            } else {
                address = addr;
            }
            // Fails at once when the adapter is off; this class never turns it on.
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                throw new ZoopTerminalException(
                        677001,
                        8781022
                        ,
                        0,
                        ParameterStore.getInstance().getStringById(9659479)
                );
            }

            // Try to reconnect in the same manner as earlier
            try {
                // -1 means no strategy has succeeded yet. Example: a saved 2 gets one
                // attemptConnect(addr, 2). If that fails and no cancel was raised,
                // connectWithRetries(addr, 2) tries strategy 2 up to four more times.
                nOverrideConnectToCall = ParameterStore.getInstance().getIntOrDefault("connectToCall", -1);
                if (-1 != nOverrideConnectToCall) {
                    if (true == attemptConnect(addr, nOverrideConnectToCall)) {
                        this.openStreams();
                        if (null != listener) {
                            listener.showMessage(ParameterStore.getInstance().getStringById(878202), DisplayAction.WAIT_BLUETOOTH_CONNECTED, null);
                        }

                    } else { //fail
                        // A cancelled attempt is reported instead of retried, so a disconnect
                        // stops the whole connect.
                        if (true == cancelSignal.isSignaled()) {
                            throw new ZoopTerminalException(
                                    677442,
                                    8781024
                            );
                        }
                        ZoopLog.logEvent(677387);

                        if (true == connectWithRetries(addr, nOverrideConnectToCall)) {
                            if (null != listener) {
                                listener.showMessage(ParameterStore.getInstance().getStringById(878202), DisplayAction.WAIT_BLUETOOTH_CONNECTED, null);
                            }

                            openStreams();
                        } else {
                            // connectWithRetries returns false only after a cancel, so this branch
                            // is reached on cancel.
                            throw new ZoopTerminalException(677441, 8781001);
                        }
                    }
                } else {
                    ZoopLog.logDebugEvent(677389);

                    if (true == connectWithRetries(addr, -1)) {
                        openStreams();
                        if (null != listener) {
                            listener.showMessage(ParameterStore.getInstance().getStringById(878202), DisplayAction.WAIT_BLUETOOTH_CONNECTED, null);
                        }

                    } else {
                        throw new ZoopTerminalException(
                                677442,
                                8781001
                        );
                    }
                }
            } catch(ZoopTerminalException _zTE) {
                throw _zTE;
            } catch (Exception _e) {
                ZoopLog.logThrowable(677343, _e);
                throw new ZoopTerminalException(677365, 8781001);
            }
        } catch(Throwable _t) {
            throw _t;
        }
    }

    /**
     * Runs one connect with strategy type on a background thread and blocks until the thread
     * finishes, the wait times out after the number of seconds read from the parameter store, or
     * the wait is interrupted. The thread's result is returned only if the thread finished and no
     * cancel was raised; every other outcome returns false.
     */
    public boolean attemptConnect(final String address, final int type) {
        ZoopLog.logDebugEventWithValue(677405, type);
        // type selects the strategy: 0 insecure, 1 bonded, 2 by SDK version, 3 reflective
        class ConnectThread extends Thread {
            /**
             * These fields are filled in before start(), and the caller reads result only after
             * the latch wait returns.
             */
            public int type = -1;
            public boolean result = false;
            public String address = null;
            public TrackedCountDownLatch cancelSignal = null;
            public ConnectThread() { super("BTC"); }
            public void run() {
                try {
                    Log.i("THREAD", Thread.currentThread().getName());
                    if (0 == type && false == cancelSignal.isSignaled()) {
                        result = connectInsecure(address);
                    } else if (1 == type && false == cancelSignal.isSignaled()) {
                        result = connectBonded(address);
                    } else if (2 == type && false == cancelSignal.isSignaled()) {
                        result = connectByVersion(address);
                    }else if (3 == type && false == cancelSignal.isSignaled()) {
                        result = connectReflective(address);
                    }
                    // After a cancel, this throws NullPointerException if no socket was created.
                    // The exception path also counts down, so the caller does not wait for the
                    // full timeout.
                    if (true == cancelSignal.isSignaled()) {
                        socket.close();
                        socket = null;
                        result = false;
                    }
                    cancelSignal.countDown();
                } catch (Exception e) {
                    ZoopLog.logDebugEventWithValue(677400, type);
                    ZoopLog.logThrowable(677400, e);
                    result = false;
                    cancelSignal.countDown();
                }
            }
        }

        ConnectThread ct = new ConnectThread();
        ct.type = type;
        ct.address = address;
        // A fresh latch for each attempt, also stored in the field, so disconnect signals the
        // attempt that is currently running.
        cancelSignal = new TrackedCountDownLatch(1);
        ct.cancelSignal = cancelSignal;
        ct.start();

        try {
            int timeoutInSeconds = ParameterStore.getInstance().getIntById(878179);
            if (true == ct.cancelSignal.await(timeoutInSeconds, TimeUnit.SECONDS)) {
                if (true == cancelSignal.isSignaled()) {
                    return false;
                }

                ZoopLog.logDebugMessageWithValue(677421,
                        Boolean.toString(ct.result), ct.type);
                return ct.result;
            }
            ZoopLog.logTraceEvent(677390, ct.type);

            // On timeout the socket field is cleared and false is returned; the connect thread is
            // not stopped and may still be running.
            socket = null;
        } catch (InterruptedException ie) {
            ZoopLog.logThrowable(677391, ie);
            return false;
        }
        return false;
    }

    //Open output stream and input stream after socket
    public void openStreams() throws IOException {
        // Requires a connected socket; read, write, writeByte and available all depend on these
        // streams.
        outputStream = this.socket.getOutputStream();
        inputStream = this.socket.getInputStream();
    }

    /**
     * Get byte from input stream
     * @return byte value of input stream
     * @throws IOException
     */
    @Override
    public int read() throws IOException {
        // Blocks until a byte arrives and returns it as 0 to 255, or -1 at end of stream.
        return inputStream.read();
    }

    /**
     * Write bytes to the output stream
     * @param data bytes to send
     * @throws IOException
     */
    @Override
    public void write(byte[] data) throws IOException {
        outputStream.write(data);
    }
}

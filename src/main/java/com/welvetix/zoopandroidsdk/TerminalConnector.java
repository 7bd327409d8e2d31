/*
 * Shared base for terminal work: connectTerminal opens a Bluetooth or USB channel for the selected
 * terminal, openSession starts a pinpad session on it, and disconnectAsync tears a session or
 * channel down on a background thread. The last opened channel is kept in a static field, so
 * closeConnection acts on it no matter which instance opened it. setTerminalListener has to come
 * first, because connectTerminal and openSession show messages through that listener.
 */
package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.channel.BluetoothConnection;
import com.welvetix.zoopandroidsdk.channel.Channel;
import com.welvetix.zoopandroidsdk.channel.UsbConnection;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;
import com.welvetix.zoopandroidsdk.terminal.EcrHandler;
import com.welvetix.zoopandroidsdk.terminal.TerminalCallback;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.io.IOException;

import org.json.JSONObject;

public class TerminalConnector {
    protected DisplayListener terminalListener = null;
    protected EcrHandler terminalController = null;
    protected WebSocketConnection session;
    static Channel sharedChannel;

    /**
     * Three cases: a connected charge finishes its session; a session whose socket is connected is
     * aborted; otherwise the socket, if any, is cancelled and the shared channel is disconnected.
     * Errors are printed and never reach the caller.
     */
    public void disconnectAsync(final Boolean connected, final WebSocketConnection session) {
        try {
            new Thread() {
                public void run() {
                    if (connected) {
                        try {
                            session.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (session != null) {
                        if (session.connected) {
                            try {
                                session.abort();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            session.cancelSocket();
                            closeConnection();
                        }
                    } else {
                        closeConnection();
                    }
                }
            }.start();
        } catch (Exception e) {
        }

    }

    public void closeConnection() {
        if (sharedChannel != null) {
            sharedChannel.disconnect();
        }
    }

    /**
     * The selected terminal's "communication" value picks the channel type by exact match; for any
     * other value nothing is opened and the current sharedChannel is returned. A terminal that is
     * not found, or any other exception, gives null, which charge reports as a connection error.
     */
    protected Channel connectTerminal() {
        Channel ch = null;

        terminalListener.showMessage("Conectando ao terminal. Aguarde.", DisplayAction.WAIT_INITIALIZING, null);

        try {
            JSONObject selectedTerminal;
            String communicationType;

            selectedTerminal = TerminalDiscovery.loadSelectedTerminal();
            communicationType = selectedTerminal.getString("communication");

            if (communicationType.compareTo("Bluetooth") == 0) {
                sharedChannel = ch = new BluetoothConnection();
                ch.open(selectedTerminal, terminalListener);
            } else if (communicationType.compareTo("USB") == 0) {
                sharedChannel = ch = new UsbConnection(ZoopSdk.getAppContext());
                ch.open(selectedTerminal, terminalListener);
            }

            return sharedChannel;
        } catch (ZoopTerminalException e) {
            terminalListener.showMessage("Terminal não encontrado. Tente selecionar novamente, por favor.", DisplayAction.WAIT_INITIALIZING, null);

            ZoopLog.logException("Pinpad not found. Error {0}. call startterminaldiscovery and set another one ", e);
            return null;
        } catch (Exception e) {
            ZoopLog.logException("exception ", e);
            return null;
        }
    }

    /**
     * The OPN and DSP result codes are not checked; only an IOException keeps the pinpad from
     * being returned.
     */
    public PinpadProtocol openSession(Channel channel) throws IOException {
        PinpadProtocol pinpad = new PinpadProtocol(channel);
        pinpad.openDevice();
        pinpad.displayText("Conectando...");
        terminalListener.showMessage("Conectando...", DisplayAction.WAIT_INITIALIZING, null);

        return pinpad;
    }

    public void setTerminalListener(DisplayListener l) throws Exception {
        ZoopSdk.checkInitialized();

        terminalListener = l;
    }

    public void verifyInitialized(TerminalCallback terminal) throws Exception {
        ZoopSdk.checkInitialized();
    }
}

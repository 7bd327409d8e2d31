/*
 * Links a local pinpad to a remote terminal gateway over an OkHttp WebSocket. The URL ends with
 * the device's Android ID and, when one is selected, the terminal name. connect blocks on a latch
 * until the socket opens, receives a message or fails. Incoming text and binary frames go to
 * TerminalCommandDispatcher, while sendMessage, sendByte and sendCommand push frames out. On a
 * timeout or unresolved host, ConnectionListener reconnects up to a stored limit and resends
 * pending bytes. Other failures, or running out of attempts, report a fixed error to the payment
 * or VT handler and close the pinpad. The aborted and closed flags mark a socket end as
 * intentional, so no error is reported.
 */
package com.welvetix.zoopandroidsdk;

import android.provider.Settings;

import com.welvetix.zoopandroidsdk.channel.Channel;
import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ParameterStoreBase;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.DisplayListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketConnection {
    /**
     * A reply starting with one of these makes the next send first show "Processando..." on both
     * displays.
     */
    static String[] processingPrefixes = {"GOC", "GPN"};
    WebSocket webSocket;
    int maxAttempts;
    // The gateway address; the system property "zoop.gateway.url" points it elsewhere.
    public StringBuilder url = new StringBuilder(System.getProperty("zoop.gateway.url", "wss://terminal-gateway.example/c/"));
    Channel channel;
    TerminalCommandDispatcher terminalManager;
    PinpadProtocol handler;
    DisplayListener display;
    /**
     * Counted down by an open, any message or a failure that is not intentional. A fresh latch
     * replaces it on every connect.
     */
    private CountDownLatch connectLatch = null;
    /**
     * Starts at 1, is reset to 0 by each binary message and is raised after each retry.
     */
    int attemptNumber = 1;
    boolean connected = false;
    boolean aborted = false;
    boolean closed = false;
    boolean waiting = false;
    boolean approved = false;
    String lastMessage = "";
    /**
     * Parsed by org.json's JSONObject, which accepts its unquoted keys.
     */
    String errorJson = "{error:{i18n_checkout_message_explanation:\"Erro ao conectar o terminal\",message:\"tente novamente\"}}";
    private OkHttpClient httpClient;
    byte[] pendingData;
    String androidId;
    ConnectionListener listener;

    WebSocketConnection(PinpadProtocol handler, Channel channel) {
        try {
            androidId = Settings.Secure.getString(ZoopSdk.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            url.append(androidId);
            // The terminal name is appended only when the stored selected terminal has a non-null
            // "name".
            if (!TerminalDiscovery.loadSelectedTerminal().isNull("name")) {
                try {
                    String terminalName = TerminalDiscovery.loadSelectedTerminal().getString("name");
                    url.append("/" + terminalName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
            this.channel = channel;
            this.handler = handler;
            terminalManager = new TerminalCommandDispatcher(handler, this);

        } catch (Exception e) {

        }
    }

    /**
     * Both handlers get the fixed error JSON as a failure, then the device closes.
     */
    public void notifyError() {
        try {
            // Clearing connected stops later sendMessage calls from writing to the socket.
            connected = false;
            if (terminalManager.paymentHandler != null) {
                terminalManager.paymentHandler.onError(new JSONObject(errorJson));
            }
            if (terminalManager.getVtHandler() != null) {
                terminalManager.getVtHandler().onReject(new JSONObject(errorJson));
            }
            handler.closeDevice("");
        } catch (Exception e) {

        }
    }

    public void abort() throws IOException {
        // While a pinpad command is running, the cancel goes to the pinpad, a carriage return goes
        // to the gateway, and the socket stays open.
        if (terminalManager.getPinpadCommand()) {
            this.handler.sendDelay(0x18);
            sendByte('\r');
            ZoopLog.logDebugText("13");
        } else {
            // Set before cancelSocket so that the failure OkHttp reports for the cancelled socket
            // counts as intentional and is neither retried nor reported.
            aborted = true;
            terminalManager.pinpadLink.abort();
            // Abort command: the first byte is replaced by a carriage return
            byte[] message = "CABO000".getBytes();
            message[0] = 13;
            sendMessage(ByteString.of(message));
            this.handler.closeDevice("    OPERACAO        CANCELADA");
            cancelSocket();
            ZoopLog.logDebugText("abort");
        }
    }

    public void cancelSocket() {
        // connect must have run first, since webSocket is null until then; closeConnection needs
        // the same for listener.
        webSocket.cancel();
    }

    public void closeConnection() {
        // Calls the listener's onClosing directly, which closes the socket with the normal-closure
        // code 1000.
        listener.onClosing(webSocket, 1000, null);
    }

    public void connect() {
        try {
            connectLatch = new CountDownLatch(1);
            ZoopLog.logDebugText(url.toString());
            Request request = new Request.Builder().url(url.toString()).build();
            listener = new ConnectionListener();
            // newWebSocket returns at once and the handshake runs asynchronously, so the await
            // below is what makes connect blocking.
            webSocket = httpClient.newWebSocket(request, listener);
            // Set before the socket opens. A send from another thread meanwhile is queued and then
            // waits in sendMessage on the same latch.
            connected = true;
            connectLatch.await();
        } catch (Exception ex) {
            ZoopLog.logException("method connect error ", ex);
            closeConnection();
        }
    }

    /**
     * Ends the session: the socket closing now is expected, and the pinpad is closed.
     */
    public void finish() {
        closed = true;
        handler.closeDevice("");
        closeConnection();
    }

    public TerminalCommandDispatcher getTerminalManager() {
        return terminalManager;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void retryConnection() throws InterruptedException {

        ParameterStoreBase params = ParameterStore.getInstance();
        String connecting = params.getStringById(878236);
        String timeout = params.getStringById(878237);
        String warning = params.getStringById(878238);

        String texts[] = {connecting, timeout, warning};

        for (int i = 0; i < 3; i++) {
            // Both placeholders are filled in all three texts. attemptNumber is the value before
            // onFailure raises it.
            texts[i] = texts[i].replace("[TOTAL_NUMBER_OF_ATTEMPTS]", Integer.toString(maxAttempts));
            texts[i] = texts[i].replace("[ATTEMPT_NUMBER]", Integer.toString(attemptNumber));
        }
        String text = Arrays.toString(texts);
        text = text.substring(1, text.length() - 1);
        // Joins the texts with spaces: "A", "B", "C" become "[A, B, C]", then "A, B, C", then "A B
        // C". Commas inside the texts are removed as well.
        text = text.replaceAll(",", "");
        display.showState(text, DisplayAction.WAIT_TIMEOUT_PRETIMEOUT_WARNING);
        // Blocks until the new socket opens, receives a message or fails.
        connect();
        // The payment flow resends ChargeTransaction's pending bytes, the other flow pendingData; with
        // neither, an empty frame is sent.
        byte[] message = new byte[0];
        if (terminalManager.paymentHandler != null) {
            message = ChargeTransaction.getPendingBytes();
        } else if (terminalManager.getVtHandler() != null) {
            message = pendingData;
        }
        sendMessage(ByteString.of(message));
        // When reached from onFailure, this holds the callback thread for one second before the
        // attempt counter is raised.
        Thread.sleep(1000);
    }

    public void sendByte(int command) {
        String dataString;
        byte[] b = new byte[1];
        // Only the low 8 bits of command are sent, as a one-byte binary frame.
        b[0] = (byte) command;
        try {
            dataString = new String(b, "UTF-8");
            sendMessage(ByteString.of(b));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void sendCommand(int command, StringBuilder text) {
        // Frame layout is the command byte, then the UTF-8 text. Command 65 with text "AB" sends
        // the three bytes 65, 65, 66.
        byte[] textBytes = text.toString().getBytes(Charset.forName("UTF-8"));
        byte[] buffer = new byte[textBytes.length + 1];
        buffer[0] = (byte) command;
        System.arraycopy(textBytes, 0, buffer, 1, textBytes.length);
        String dataString = new String(buffer, Charset.forName("UTF-8"));
        sendMessage(ByteString.of(buffer));
    }

    public void sendMessage(ByteString data) {
        try {
            // The length check guards substring(0, 3), since lastMessage starts empty.
            if (lastMessage.length() > 2 && Arrays.asList(processingPrefixes).contains(lastMessage.substring(0, 3))) {
                display.showState("Processando...", DisplayAction.WAIT_PROCESSING);
                handler.displayText("Processando...");
            }
            if (connected && webSocket.send(data)) {
                // The await returns at once after the latch has reached zero; it waits only while
                // a connect is still pending.
                connectLatch.await();
            }
        } catch (Exception e) {
            ZoopLog.logDebugText(e.toString());
        }
    }

    public void setDisplay(DisplayListener display) {
        this.display = display;
        // display starts null, and both retryConnection and sendMessage use it, so this must be
        // called before them.
        this.terminalManager.setDisplayListener(display);
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    private final class ConnectionListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ZoopLog.logDebugText(response.toString());
            connectLatch.countDown();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                // Any reply also releases a pending connect.
                connectLatch.countDown();
                ZoopLog.logDebugText(text);
                lastMessage = text;
                terminalManager.dispatch(text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                connectLatch.countDown();
                // Only binary frames reset the retry counter; text frames leave it unchanged.
                attemptNumber = 0;
                lastMessage = bytes.utf8();
                ZoopLog.logDebugText(bytes.utf8());
                terminalManager.dispatch(bytes.utf8());
            } catch (Exception e) {

            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the peer's close, and closeConnection's direct call, with code 1000.
            webSocket.close(1000, "teste");
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response r) {
            try {
                // An intentional end only clears connected, with no error report and no retry.
                if (aborted || closed) {
                    connected = false;
                    terminalManager.getVtHandler();
                } else {
                    if (r != null) {
                        ZoopLog.logDebugText(r.toString());
                    }
                    String reason = "";
                    if (t.getMessage() != null) {
                        reason = t.getMessage();
                    }
                    // Releases a connect waiting on this socket so its caller can go on to retry
                    // or report.
                    connectLatch.countDown();

                    // Only network unreachability triggers a reconnection attempt
                    if (reason.contains("Connection timed out") || reason.contains("No address associated with hostname")) {
                        ParameterStoreBase params = ParameterStore.getInstance();
                        // A stored limit below 1 is logged and raised to 1. A stored 0 therefore
                        // still allows one retry while attemptNumber is 1.
                        maxAttempts = params.getIntById(878235);
                        if (maxAttempts < 1) {
                            ZoopLog.logEventWithValue(677494, maxAttempts);
                            maxAttempts = 1;
                        }
                        if (attemptNumber <= maxAttempts) {
                            retryConnection();
                            attemptNumber++;
                        } else {
                            connected = false;
                            try {
                                notifyError();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        notifyError();
                    }
                }
            } catch (Exception e) {
                // Any exception on the retry path ends in the error report, including
                // InterruptedException from retryConnection.
                notifyError();
                e.printStackTrace();
            }
        }
    }
}

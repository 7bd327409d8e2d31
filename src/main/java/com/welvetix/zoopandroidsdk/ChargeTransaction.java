/*
 * Runs a card charge on a background thread: it connects to the selected terminal through
 * TerminalConnector, opens a pinpad session, may collect status codes and send a key message, then
 * sends a framed charge request over a WebSocketConnection. Only one charge thread can be alive at
 * a time across all instances, because the thread reference is static. The customer, order and
 * description values and the last request bytes live in static fields, so they always reflect the
 * most recent charge of any instance. setTerminal and setTerminalListener have to be called before
 * charge, since the thread calls both objects.
 */
package com.welvetix.zoopandroidsdk;

import android.bluetooth.BluetoothAdapter;

import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.channel.BluetoothEnabler;
import com.welvetix.zoopandroidsdk.channel.Channel;
import com.welvetix.zoopandroidsdk.terminal.DisplayAction;
import com.welvetix.zoopandroidsdk.terminal.PaymentHandler;

import java.math.BigDecimal;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeTransaction extends TerminalConnector {
    public static int statusCode;
    /**
     * Static, so the single-charge rule spans every instance; a thread in TERMINATED state may be
     * replaced by a new one.
     */
    private static Thread chargeThread;
    protected PaymentHandler terminal = null;
    private Channel terminalChannel = null;
    /**
     * Payment type codes; buildChargeRequest writes the chosen one as a single digit, so credit
     * becomes "1".
     */
    public static int optionCredit = 1;
    public static int optionDebit = 2;
    public static String customerId;
    public static String orderId;
    public static String description;
    /**
     * The last built charge request, shared by all instances; the instance setter below writes
     * this same static field.
     */
    private static byte[] pendingBytes;
    /**
     * A Boolean so it can be handed to disconnectAsync; it is set false at the start of each
     * charge and true once the WebSocket session has connected.
     */
    private Boolean connected;


    public static byte[] getPendingBytes() {
        return pendingBytes;
    }

    /**
     * Returns as soon as the charge thread has started. Errors inside the thread are reported
     * through terminalListener or terminal.onError, not thrown. A second call while the previous
     * thread is still alive throws MultipleAttemptsChargeException.
     */
    public synchronized void charge(final BigDecimal value, final int paymentOption, final int installments, final String customerId,
                      final String orderId, final String description, final JSONObject metadatas, final String deviceId) throws MultipleAttemptsChargeException {
        if (chargeThread == null || chargeThread.getState() == Thread.State.TERMINATED) {
            chargeThread = new Thread() {
                public void run() {
                    try {
                        ZoopSdk.checkInitialized();
                    } catch (Exception e) {
                        // If the SDK is not initialized, the thread only logs and stops; the
                        // on-screen message appears only if the logging itself throws.
                        try {
                            ZoopLog.logException("check failed. Return...", e);
                        } catch (Exception ex) {
                            terminalListener.showMessage("Não foi possível conectar. Por favor tente novamente", DisplayAction.WAIT_INITIALIZING, null);
                            ZoopLog.logException("Exception on charge", ex);
                        }
                        return;
                    }

                    try {
                        String antiFraudKey = "";
                        BluetoothAdapter bluetoothAdapter;
                        byte[] pendingChrBytes;

                        ZoopLog.logDebugText("method charge called. Value " + value + " paymentOption" + paymentOption);

                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        boolean isEnabled = bluetoothAdapter.isEnabled();
                        connected = false;

                        // When Bluetooth is off it is enabled first; connectTerminal is called in
                        // both branches, whatever the terminal's communication type.
                        if (isEnabled) {
                            terminalChannel = connectTerminal();
                        } else {
                            new BluetoothEnabler().enableBluetooth(bluetoothAdapter);
                            terminalChannel = connectTerminal();
                        }

                        // Checked after connecting: with no selected terminal, connectTerminal has
                        // already returned null, and this branch reports the more specific error
                        // before the null-channel check can.
                        if (TerminalDiscovery.loadSelectedTerminal() == null) {
                            try {
                                terminal.onError(new JSONObject(
                                        "{error:{i18n_checkout_message_explanation:\"Nenhum terminal configurado\",message:\"Configure sua maquininha e tente novamente\"}}"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        if (terminalChannel == null) {
                            try {
                                terminal.onError(new JSONObject(
                                        "{error:{i18n_checkout_message_explanation:\"Tente Novamente\",message:\"Erro ao conectar o terminal\"}}"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            return;
                        }

                        // openSession sends OPN and a DSP text, so the pinpad is open before
                        // status codes are probed.
                        PinpadProtocol pinpad = openSession(terminalChannel);
                        // The parameters shadow these static fields, hence the class-qualified
                        // names.
                        ChargeTransaction.customerId = customerId;
                        ChargeTransaction.orderId = orderId;
                        ChargeTransaction.description = description;

                        // The status codes are collected only while neither flag is set for this
                        // terminal. The key command further down tests the same two flags.
                        if (!ParameterStore.getInstance().getBooleanParameter("skeyMpos_", false) && !ParameterStore.getInstance().getBooleanParameter(TerminalDiscovery.loadSelectedTerminal().getString("name"), false)) {
                            antiFraudKey = pinpad.collectStatusCodes();
                        }

                        session = new WebSocketConnection(pinpad, terminalChannel);
                        session.getTerminalManager().setPaymentHandler(terminal);
                        session.setDisplay(terminalListener);
                        session.getTerminalManager().setEcrHandler(terminalController);
                        session.connect();
                        connected = true;

                        terminalListener.showMessage("Terminal conectado. Aguarde...", DisplayAction.WAIT_INITIALIZING, null);
                        ZoopLog.logDebugText("sending data to server");
                        // The amount in cents, truncated: 12.345 gives 1234.5 and intValue keeps
                        // 1234; 10.00 gives 1000.
                        int chargeValue = value.multiply(new BigDecimal(100)).intValue();

                        // A null metadatas makes buildChargeRequest append the flag "0" and the
                        // length "00000" instead of JSON.
                        if (metadatas == null) {
                            pendingChrBytes = buildChargeRequest(chargeValue, paymentOption, installments, customerId, orderId,
                                    description, null, deviceId).getBytes();
                        } else {
                            pendingChrBytes = buildChargeRequest(chargeValue, paymentOption, installments, customerId, orderId,
                                    description, metadatas, deviceId).getBytes();
                        }

                        // The request starts with "CHR", three length digits and "V", so index 6
                        // is that "V". It is replaced by 0x08, or by 0x09 when a device id was
                        // appended.
                        pendingChrBytes[6] = 0x8;

                        if (deviceId != null)
                            pendingChrBytes[6] = 0x9;

                        setPendingBytes(pendingChrBytes);

                        // Sending the key sets the terminal-name parameter that both this check
                        // and the status-code check read.
                        if (!ParameterStore.getInstance().getBooleanParameter("skeyMpos_", false) &&
                        !ParameterStore.getInstance().getBooleanParameter(TerminalDiscovery.loadSelectedTerminal().getString("name"), false)) {
                            // Layout: "GTK", the key length as three digits (counting the key
                            // only, not the order or customer id), "V", the key, orderId,
                            // customerId. A 12-character key gives the header "GTK012V". Index 6
                            // is again the "V", replaced by 0x02.
                            byte[] authenticationKeyBytes = ("GTK" + String.format("%03d", antiFraudKey.length()) + "V" + antiFraudKey + orderId +
                                    customerId)
                                    .getBytes();
                            authenticationKeyBytes[6] = 0x02;
                            session.sendMessage(ByteString.of(authenticationKeyBytes));

                            ParameterStore.getInstance().setBoolean("skeyMpos", true);
                            ParameterStore.getInstance().setBoolean(
                                    TerminalDiscovery.loadSelectedTerminal().getString("name"), true);

                            session.connect();
                        }

                        // Sent last, after the optional key message and the second connect.
                        session.sendMessage(ByteString.of(pendingChrBytes));

                    } catch (Exception e) {
                        // Any failure above, including an IOException from the pinpad, ends here
                        // with a retry message and a log entry; nothing is sent after it.
                        terminalListener.showMessage("Não foi possível conectar. Por favor tente novamente", DisplayAction.WAIT_INITIALIZING, null);
                        ZoopLog.logException("Exception on charge", e);
                    }
                }
            };
            chargeThread.start();
        } else {
            throw new MultipleAttemptsChargeException();
        }
    }

    /**
     * Body fields in order: payment type (1 digit), installments (2), amount in cents (12), then
     * customerId, orderId and description. Next come the terminal name right-aligned to 20, the
     * current time in ms zero-padded to 15, an optional device id right-aligned to 50, and a
     * metadata flag with a 5-digit length and the JSON. Type 1, 3 installments and 1000 cents
     * start the body with "103000000001000".
     */
    public String buildChargeRequest(final int value, int paymentType, int installmentCount, String customerId, String orderId,
                                     String description, JSONObject metadatas, String deviceId) {

        StringBuilder chrCommandBuilder = new StringBuilder();

        String valorPosicao = String.format("%01d", paymentType);
        String qtdParcela = String.format("%02d", installmentCount);
        String valorCentavos = String.format("%012d", value);

        // Ids and description get no length prefix or padding; a null one appends the text "null".
        chrCommandBuilder.append(valorPosicao).append(qtdParcela).append(valorCentavos).append(customerId).append(orderId).append(description);

        if (!TerminalDiscovery.loadSelectedTerminal().isNull("name")) {
            try {
                // %20s pads on the left but does not cut longer names, so the field is 20 wide
                // only for names of 20 characters or fewer.
                chrCommandBuilder.append(String.format("%20s", TerminalDiscovery.loadSelectedTerminal().getString("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        chrCommandBuilder.append(String.format("%015d", System.currentTimeMillis()));

        if (deviceId != null) {
            chrCommandBuilder.append(String.format("%50s", deviceId));
        }

        // The length counts the characters of the JSON text: {"a":1} gives "00007".
        if (metadatas != null) {
            chrCommandBuilder.append("1");
            chrCommandBuilder.append(String.format("%05d", metadatas.toString().length()));
            chrCommandBuilder.append(metadatas.toString());
        } else {
            chrCommandBuilder.append("0");
            chrCommandBuilder.append(String.format("%05d", 0));
        }

        String prefixo = "CHR";

        // The prefix counts body characters, so a 120-character body gives "CHR120V" and then the
        // body. A body of 1000 or more characters gives four digits and moves the "V" to index 7.
        return prefixo + String.format("%03d", chrCommandBuilder.length()) + "V" + chrCommandBuilder.toString();
    }

    /**
     * The disconnect runs on its own thread, so onClose is called without waiting for it to
     * finish.
     */
    public void restart() {
        disconnectAsync(connected, session);
        terminal.onClose();
    }

    /**
     * Writes the static field through an instance reference, so the value is shared by all
     * instances.
     */
    public void setPendingBytes(byte[] pendingBytes) {
        this.pendingBytes = pendingBytes;
    }

    /**
     * Throws if the SDK is not initialized, and the previous handler stays in place.
     */
    public void setTerminal(PaymentHandler com) throws Exception {
        ZoopSdk.checkInitialized();

        terminal = com;
    }
}

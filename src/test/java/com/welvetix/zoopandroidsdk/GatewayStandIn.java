package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.terminal.DisplayAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the terminal gateway, a server that commands the pinpad through the SDK over a
 * WebSocket. It listens on this machine; the system property "zoop.gateway.url" points the SDK at
 * {@link #url()}. A key frame (GTK) is recorded and its connection closed. For a charge (CHR) it
 * reads the card (GCR), takes the PIN (GPN) and authorizes with the issuer accounts it holds (card
 * number, PIN, available limit): the holder sees the outcome (DSA), the SDK gets the approval (CPS)
 * or the refusal (CPF), then the end of the session (END). Pinpad replies come back as a status
 * byte followed by the reply's data.
 */
public class GatewayStandIn {

    final MockWebServer server = new MockWebServer();
    /** card number: PIN and available limit in cents */
    final Map<String, Object[]> accounts = Collections.synchronizedMap(new HashMap<String, Object[]>());
    final List<String> keyFrames = Collections.synchronizedList(new ArrayList<String>());

    GatewayStandIn() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Session());
            }
        });
        server.start();
    }

    String url() {
        return server.url("/c/").toString().replaceFirst("^http", "ws");
    }

    void account(String cardNumber, String pin, long limitCents) {
        accounts.put(cardNumber, new Object[] {pin, limitCents});
    }

    void shutdown() throws IOException {
        server.shutdown();
    }

    private class Session extends WebSocketListener {
        long cents;
        int installments;
        int option;
        JSONObject metadata;
        String cardNumber;
        String pending = "";

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            try {
                String text = bytes.utf8();
                if (text.startsWith("GTK")) {
                    keyFrames.add(text);
                    socket.close(1000, "key registered");
                } else if (text.startsWith("CHR")) {
                    // after "CHR", the length and a marker: option, installments, cents, then the
                    // ids and names, and last the metadata JSON
                    String body = text.substring(7);
                    option = body.charAt(0) - '0';
                    installments = Integer.parseInt(body.substring(1, 3));
                    cents = Long.parseLong(body.substring(3, 15));
                    int brace = body.indexOf('{', 15);
                    metadata = brace < 0 ? null : new JSONObject(body.substring(brace));
                    command(socket, "GCR", String.format("%012d", cents));
                } else {
                    int status = bytes.getByte(0);
                    String data = text.substring(1);
                    if (status != 0) {
                        refuse(socket, "Erro " + status + " no terminal");
                    } else if (pending.equals("GCR")) {
                        cardNumber = data;
                        command(socket, "GPN", cardNumber);
                    } else if (pending.equals("GPN")) {
                        authorize(socket, data);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
        }

        private void command(WebSocket socket, String name, String payload) {
            pending = name;
            socket.send(name + String.format("%03d", payload.length()) + payload);
        }

        private void authorize(WebSocket socket, String pinBlock) throws JSONException {
            Object[] account = accounts.get(cardNumber);
            if (account == null) {
                refuse(socket, "Cartão não aceito");
                return;
            }
            String pinField = PinpadStandIn.xorHex(pinBlock,
                    "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1));
            String pin = pinField.substring(2, 2 + Character.digit(pinField.charAt(1), 16));
            long limit = (Long) account[1];
            if (!pin.equals(account[0])) {
                refuse(socket, "Senha incorreta");
            } else if (cents > limit) {
                refuse(socket, "Saldo insuficiente");
            } else {
                account[1] = limit - cents;
                JSONObject payment = new JSONObject()
                        .put("status", "succeeded")
                        .put("amount", String.format("%d.%02d", cents / 100, cents % 100))
                        .put("installments", installments)
                        .put("payment_type", option == ChargeTransaction.optionDebit ? "debit" : "credit")
                        .put("card_last4", cardNumber.substring(cardNumber.length() - 4))
                        .put("metadata", metadata);
                finish(socket, "Transação aprovada", DisplayAction.TRANSACTION_APPROVED, "CPS", payment);
            }
        }

        private void refuse(WebSocket socket, String reason) throws JSONException {
            JSONObject error = new JSONObject().put("error", new JSONObject()
                    .put("i18n_checkout_message_explanation", reason)
                    .put("message", "Transação negada"));
            finish(socket, reason, DisplayAction.TRANSACTION_DENIED, "CPF", error);
        }

        private void finish(WebSocket socket, String message, DisplayAction action, String name, JSONObject result) {
            pending = "";
            socket.send("DSA" + String.format("%03d", message.length() + 3) + message + String.format("%03d", action.ordinal()));
            String json = result.toString();
            socket.send(name + String.format("%06d", json.length()) + json);
            socket.send("END");
        }
    }
}

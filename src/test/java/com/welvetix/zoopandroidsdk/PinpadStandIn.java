package com.welvetix.zoopandroidsdk;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the Bluetooth card pinpad, a device. It answers the SDK on the streams of the
 * RFCOMM socket (the {@link Socket} shadow hands them to whatever socket connects). Frames are a
 * start byte 22, ASCII text, an end byte 23 and the CRC-16 (polynomial 0x1021, initial 0) of the
 * text and end byte, high byte first; a good frame is answered with ACK 6 and a reply frame, a
 * damaged one with NAK 21, a NAK with the last reply again, CAN 24 with EOT 4. A reply is the
 * command, a three-digit status and, when there is one, a three-digit length and the payload.
 * It holds one card (number and PIN) and the indexes of its loaded keys. Reading the card (GCR)
 * and taking the PIN (GPN) first send a notification (NTM) with the text shown to the holder.
 */
public class PinpadStandIn {

    /** The pinpad that the next RFCOMM socket reaches. */
    static PinpadStandIn current;

    static final String STATUS_OK = "000";
    static final String STATUS_NO_KEY = "043";
    static final String STATUS_UNKNOWN_COMMAND = "031";

    final String cardNumber;
    final String pin;
    final Set<Integer> keyIndexes;
    /** Commands in the order received; the test reads them. */
    final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** Replies still to be sent with a damaged check value, as a noisy line would. */
    volatile int noisyReplies;

    private final LinkedBlockingQueue<Integer> toHost = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private boolean inFrame;
    private int checkBytesLeft;
    private byte[] lastReply = new byte[0];

    PinpadStandIn(String cardNumber, String pin, Set<Integer> keyIndexes) {
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.keyIndexes = keyIndexes;
    }

    final InputStream input = new InputStream() {
        @Override
        public int available() {
            return toHost.size();
        }

        @Override
        public int read() throws IOException {
            try {
                Integer b = toHost.poll(5, TimeUnit.SECONDS);
                return b == null ? -1 : b;
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    };

    final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            receive(b & 0xFF);
        }
    };

    private synchronized void receive(int b) {
        if (inFrame) {
            frame.write(b);
            if (checkBytesLeft > 0) {
                if (--checkBytesLeft == 0) {
                    inFrame = false;
                    handleFrame(frame.toByteArray());
                }
            } else if (b == 23) {
                checkBytesLeft = 2;
            }
        } else if (b == 22) {
            inFrame = true;
            frame.reset();
        } else if (b == 21) {
            queue(lastReply);
        } else if (b == 24) {
            toHost.add(4);
        }
    }

    private void handleFrame(byte[] bytes) {
        int n = bytes.length;
        byte[] checked = Arrays.copyOf(bytes, n - 2);
        int check = ((bytes[n - 2] & 0xFF) << 8) | (bytes[n - 1] & 0xFF);
        if (check != crc16(checked)) {
            toHost.add(21);
            return;
        }
        toHost.add(6);
        String command = new String(bytes, 0, n - 3, StandardCharsets.US_ASCII);
        commands.add(command);
        String name = command.substring(0, 3);
        String payload = command.length() >= 6 ? command.substring(6) : "";
        switch (name) {
            case "OPN":
            case "DSP":
            case "CLO":
                reply(name, STATUS_OK, null);
                break;
            case "GDU":
                // payload: key type (1) and key index (2)
                boolean loaded = keyIndexes.contains(Integer.parseInt(payload.substring(1, 3)));
                reply(name, loaded ? STATUS_OK : STATUS_NO_KEY, null);
                break;
            case "GCR":
                reply("NTM", STATUS_OK, "INSIRA OU PASSE O CARTAO");
                reply(name, STATUS_OK, cardNumber);
                break;
            case "GPN":
                reply("NTM", STATUS_OK, "DIGITE A SENHA");
                reply(name, STATUS_OK, pinBlock(pin, payload));
                break;
            default:
                reply(name, STATUS_UNKNOWN_COMMAND, null);
        }
    }

    private void reply(String name, String status, String payload) {
        String text = name + status + (payload == null ? "" : String.format("%03d", payload.length()) + payload);
        byte[] body = (text + (char) 23).getBytes(StandardCharsets.US_ASCII);
        int crc = crc16(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(22);
        out.write(body, 0, body.length);
        out.write(crc >> 8);
        out.write(crc & 0xFF);
        lastReply = out.toByteArray();
        byte[] sent = lastReply.clone();
        if (noisyReplies > 0) {
            noisyReplies--;
            sent[sent.length - 1] ^= 1;
        }
        queue(sent);
    }

    private void queue(byte[] bytes) {
        for (byte b : bytes) {
            toHost.add(b & 0xFF);
        }
    }

    /** CRC-16, polynomial 0x1021, initial value 0, most significant bit first. */
    static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** ISO 9564 format 0: the PIN field XOR the twelve card digits before the check digit. */
    static String pinBlock(String pin, String cardNumber) {
        String pinField = String.format("0%d%-14s", pin.length(), pin).replace(' ', 'F');
        String panField = "0000" + cardNumber.substring(cardNumber.length() - 13, cardNumber.length() - 1);
        return xorHex(pinField, panField);
    }

    static String xorHex(String a, String b) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            out.append(Integer.toHexString(Character.digit(a.charAt(i), 16) ^ Character.digit(b.charAt(i), 16)).toUpperCase());
        }
        return out.toString();
    }

    /** The RFCOMM socket: once connected, its streams are those of the current pinpad. */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @Implementation
        protected InputStream getInputStream() {
            return current.input;
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return current.output;
        }
    }
}

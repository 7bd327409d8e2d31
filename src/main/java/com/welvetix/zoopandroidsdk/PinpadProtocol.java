/*
 * Frames text commands for a pinpad over a Channel and reads its replies. sendCommand drains stale
 * input, then sendWithRetry calls sendFrame. sendFrame writes start byte 22, the command bytes,
 * end byte 23 and a two-byte CRC of the command plus the end byte, then receiveResponse waits for
 * ACK, NAK or a reply frame. readFrame checks the reply's CRC and answers a bad or short frame
 * with a NAK and a fresh read. A command answered with NAK is sent up to three times before abort
 * sends CAN, and sendCommand finally splits the reply into name, result code and length-prefixed
 * payload.
 */
package com.welvetix.zoopandroidsdk;

import android.util.Log;

import com.welvetix.zoopandroidsdk.commons.ZoopLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PinpadProtocol {
    private static int polynomial = 0x1021;
    com.welvetix.zoopandroidsdk.channel.Channel channel;

    public PinpadProtocol(com.welvetix.zoopandroidsdk.channel.Channel channel) {
        this.channel = channel;
    }

    // CRC-16 with polynomial 0x1021 and initial value 0
    public static int crc16(byte[] data) {
        // Works bit by bit, most significant bit first: each data bit is XORed with the register's
        // top bit to decide whether the polynomial is applied after the shift. For {0x01} the only
        // set bit reaches the top on the eighth step, giving 0x1021; an empty array gives 0.
        int flag = 0x8000;
        int currentVal = 0x0000;
        int temp;
        int shifted;
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign extension of negative bytes, so 0x80 becomes 0x8000.
            shifted = (data[i] << 8) & 0xFFFF;
            for (int j = 0; j < 8; j++) {
                if (((currentVal ^ shifted) & flag) != 0) {
                    temp = currentVal << 1;
                    temp = (temp & 0xFFFF) ^ polynomial;
                    currentVal = temp & 0xFFFF;
                } else {
                    currentVal = currentVal << 1;
                    currentVal = currentVal & 0xFFFF;
                }
                shifted = (shifted << 1) & 0xFFFF;
            }
        }

        currentVal = currentVal & 0xFFFF;

        return currentVal;
    }

    private byte[] appendEtx(byte[] data) throws IOException {
        // 0x17 is the end byte 23 that sendFrame places after the command, so the CRC covers the
        // command plus that byte, as readFrame also expects of replies.
        byte bETX = 0x17;
        byte[] totalBytesForCrc16;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(data, 0, data.length);
        stream.write(bETX);
        totalBytesForCrc16 = stream.toByteArray();
        stream.close();

        return totalBytesForCrc16;
    }

    private int readCheckValue(byte[] response, int size) {
        // Big-endian: last two bytes 0x10 and 0x21 give 0x1021.
        return ((response[size - 2] & 0xFF) << 8) + (response[size - 1] & 0xFF);
    }

    /**
     * Three-digit decimal length, zero padded: "Conectando..." gives "013". A string of 1000 or
     * more characters would give four digits.
     */
    private String lengthPrefix(String s) {
        return String.format("%03d", s.length());
    }

    /**
     * Polls every millisecond and returns true as soon as a byte is available, or false once more
     * than timeout ms pass without one. A timeout of 0 gives a probe of about one millisecond,
     * which drain and receiveResponse rely on. An interrupt is printed and polling goes on.
     */
    private Boolean waitForData(long timeout) throws IOException {
        long startTime = System.currentTimeMillis();

        while (channel.available() == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long endTime = System.currentTimeMillis();
            if ((endTime - startTime) > timeout) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns statusDone on timeout. Any byte other than ACK, NAK or start of frame is reported as
     * NAK (21), so stray input makes callers treat the exchange as refused.
     */
    private int readByteOrTimeout(int msTimeout) throws IOException {
        int c;

        if (!waitForData(msTimeout)) {
            return ResultCodes.statusDone;
        }

        c = channel.read();

        switch (c) {
            case 6:  // ACK
            case 21: // NAK
            case 22: // start of frame
                return c;

            default:
                return 21;
        }
    }

    /**
     * Retry count 0 and cmdLen 0 restart the wait with the normal 2 s timeout.
     */
    private int retryReceive(StringBuilder response, boolean bIgnoreCancel) throws IOException {
        ZoopLog.logDebugEvent(677263);

        // NAK asks the pinpad to resend
        writeByte((byte) 21);

        return receiveResponse(response, bIgnoreCancel, 0, 0);
    }

    /**
     * After each CAN it waits up to 1 s for EOT (4); three misses send a fourth CAN and give up.
     * It returns statusNone whether or not EOT arrived.
     */
    public int abort() throws IOException {
        int enq = 1;

        // CAN until the pinpad answers with EOT
        writeByte((byte) 24);
        while (enq <= 3) {
            if (waitForData(1000)
                    && channel.read() == 4) {
                break;
            }
            enq++;
            writeByte((byte) 24);
        }

        return ResultCodes.statusNone;
    }

    /**
     * First probes only codes 16, 17 and 33; if none answers with result 0, every code from 01 to
     * 99 is probed. The result joins the two-digit codes that succeeded, so success for 16 and 33
     * gives "1633", and no success gives an empty string.
     */
    public String collectStatusCodes() throws IOException {
        // One builder serves all probes, so payloads accumulate and each log line shows everything
        // read so far.
        StringBuilder response = new StringBuilder();
        int result;
        String errorCodeList = "";
        String errorCode;

        for (int i = 16; i < 34; i++) {
            if (i == 16 || i == 17 || i == 33) {
                errorCode = String.format("%02d", i);

                result = sendCommand("GDU0033" + errorCode, response, false);
                ZoopLog.logDebugText("Sending pinpad response to server. pinpad response " + result + response.toString());

                if (result == 0) {
                    errorCodeList = errorCodeList + errorCode;
                }
            }
        }
        if (errorCodeList.equals("")) {
            for (int i = 1; i < 100; i++) {
                errorCode = String.format("%02d", i);

                result = sendCommand("GDU0033" + errorCode, response, false);
                ZoopLog.logDebugText("Sending pinpad response to server. pinpad response " + result + response.toString());

                if (result == 0) {
                    errorCodeList = errorCodeList + errorCode;
                }
            }
        }

        return errorCodeList;
    }

    /**
     * Reads and discards bytes until a 0 ms wait finds nothing, so leftovers from an earlier
     * exchange are not taken as the next reply.
     */
    public void drain() throws IOException {
        boolean bReadByteOrTimeout;

        do {
            bReadByteOrTimeout = readByteOrTimeout(0) != ResultCodes.statusDone;
        } while (bReadByteOrTimeout);
    }

    /**
     * Called after the start byte has been consumed. It collects bytes up to end byte 23, keeps
     * that byte, reads two check bytes, and compares them with the CRC of everything before them.
     * Overflow, a missing check byte, fewer than 3 bytes or a CRC mismatch send a NAK and read
     * again. If no byte arrives within 1 s it returns statusReady.
     */
    public int readFrame(StringBuilder bOut, boolean bIgnoreCancel) throws IOException {
        int procresult = ResultCodes.statusNone;
        int c;
        int requestFailed = 0;
        int responseSize = 0;
        byte[] response = new byte[4096];

        if (!waitForData(1000)) {
            return ResultCodes.statusReady;
        }

        // read until end of frame (23)
        do {
            c = channel.read();
            if (c == 23) break;

            // keep room for the end byte and the two check bytes
            if (responseSize >= response.length - 3) {
                requestFailed = 1;
                break;
            }

            response[responseSize++] = (byte) c;
            if (!waitForData(1000)) break;
        } while (true);

        if (c == 23) {
            response[responseSize++] = (byte) c;

            // two check bytes follow
            for (int i = 0; i < 2; i++) {
                if (!waitForData(1000)) {
                    requestFailed = 1;
                    break;
                }

                c = channel.read();
                response[responseSize++] = (byte) c;
            }
        }

        if (requestFailed != 0 || responseSize < 3) {
            ZoopLog.logDebugEvent(677469);

            return retryReceive(bOut, bIgnoreCancel);
        } else {
            int checkValue = readCheckValue(response, responseSize);
            int crcCalculated = crc16(Arrays.copyOf(response, responseSize - 2));

            if (checkValue != crcCalculated) {
                ZoopLog.logEventWithValue(677422, crcCalculated);

                return retryReceive(bOut, bIgnoreCancel);
            } else {
                // responseSize - 3 drops the end byte and the two check bytes; the rest is decoded
                // with the platform default charset.
                bOut.append(new String(response, 0, responseSize - 3));
            }
        }

        return procresult;
    }

    /**
     * Reply text is a 3-character name, a 3-digit result code, a 3-digit payload length and the
     * payload: "OPN000005HELLO" gives result 0 and appends "HELLO" to output. A reply named "NTM"
     * gives statusBusy, and one shorter than its declared payload gives statusWaiting. A reply of
     * 9 characters or fewer is read for its code only. The code is parsed as a byte, so it has to
     * be 0 to 127 or Byte.parseByte throws.
     */
    public byte sendCommand(String message, StringBuilder output, boolean bIgnoreCancel)
            throws IOException {
        byte result;
        StringBuilder bOut = new StringBuilder();
        int minlen = 9;

        // Transport results other than statusNone, or an empty reply, are returned as they are,
        // cast to byte.
        drain();
        result = (byte) sendWithRetry(message, bOut, bIgnoreCancel);
        if (result == ResultCodes.statusNone && bOut.length() != 0) {
            String shOut = bOut.toString();

            if (shOut.length() > minlen) {
                int payloadlen = Integer.parseInt(shOut.substring(6, 9));

                if (shOut.length() < (6 + 3 + payloadlen))
                    return (byte) ResultCodes.statusWaiting;

                if (output != null)
                    output.append(shOut.substring(6 + 3, 6 + 3 + payloadlen));
            }

            if (shOut.substring(0, 3).equals("NTM")) {
              result = (byte) ResultCodes.statusBusy;
            } else {
              result = Byte.parseByte(shOut.substring(3, 3 + 3));
            }
        }

        return result;
    }

    /**
     * Sends up to three times while the answer is NAK (21). If the last answer is still NAK, abort
     * sends CAN unless bIgnoreCancel is set, and the result becomes statusDone.
     */
    protected int sendWithRetry(String cmd, StringBuilder bOut, Boolean bIgnoreCancel) throws IOException {
        int procresult = ResultCodes.statusNone;
        int retry;

        retry = 1;
        procresult = sendFrame(cmd, bOut, bIgnoreCancel);
        while ((retry < 3) && (procresult == 21)) {
            ZoopLog.logDebugEventWithValue(677135, retry);
            procresult = sendFrame(cmd, bOut, bIgnoreCancel);
            if (2 == retry) {
                try {
                    ZoopLog.logDebugEvent(677348);
                } catch (Exception e) {
                    ZoopLog.logThrowable(677264, e);
                }
            }
            retry++;
        }
        if (procresult == 21) {
            if (!bIgnoreCancel)
                this.abort();

            ZoopLog.logDebugEvent(677136);
            procresult = ResultCodes.statusDone;
        }

        return procresult;
    }

    /**
     * The message is cut to 32 characters. Send errors are printed and the channel is closed in
     * every case, so the result is 0 when the send threw.
     */
    public int closeDevice(String message) {
        int procresult = 0;

        if (message.length() > 32)
            message = message.substring(0, 32);

        String cmdout = "CLO" + lengthPrefix(message) + message;
        try {
            procresult = sendCommand(cmdout, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        channel.close();

        return procresult;
    }

    /**
     * Same 32-character limit: "Conectando..." becomes "DSP013Conectando...".
     */
    public int displayText(String message) throws IOException {
        String cmdout;

        if (message.length() > 32)
            message = message.substring(0, 32);

        cmdout = "DSP" + lengthPrefix(message) + message;

        return sendCommand(cmdout, null, false);
    }

    public int openDevice() throws IOException {
        return sendCommand("OPN", null, false);
    }

    /**
     * currentRetry 1 means an ACK has already arrived, so the wait for the reply frame grows from
     * 2 s to 10 s. With bIgnoreCancel, an ACK ends the exchange without reading a reply frame. NAK
     * returns 21 so sendWithRetry resends; 34 logs the timeout in use and yields statusDone; any
     * other value gives statusCancelled.
     */
    public int receiveResponse(StringBuilder bOut,
                               Boolean bIgnoreCancel, int currentRetry, int cmdLen)
            throws IOException {
        int procresult = ResultCodes.statusNone;
        int readResult;
        int timeout = 2000;
        boolean bDataAvailable;
        final int TIMEOUT_F = 10000;

        if (currentRetry == 1) {
            timeout = TIMEOUT_F;
        }

        bDataAvailable = waitForData(0);
        // With bIgnoreCancel, nothing sent (cmdLen 0) and no byte pending, it returns statusReady
        // without a full wait.
        if (bIgnoreCancel && cmdLen == 0 && !bDataAvailable) {
            procresult = ResultCodes.statusReady;
        } else {
            readResult = readByteOrTimeout(timeout);

            switch (readResult) {
                case 6: // ACK
                    if (!bIgnoreCancel) {
                        procresult = receiveResponse(bOut, bIgnoreCancel,
                                1,cmdLen);
                    }
                    break;

                case 21: // NAK
                    ZoopLog.logDebugEvent(677139);

                    procresult = 21;

                    break;

                case 22: // start of frame
                    procresult = readFrame(bOut, bIgnoreCancel);
                    break;

                case 34:
                    ZoopLog.logDebugEventWithValue(677137, timeout);

                    procresult = ResultCodes.statusDone;

                    break;
                default:
                    ZoopLog.logDebugEvent(677138);

                    procresult = ResultCodes.statusCancelled;
            }
        }

        return procresult;
    }

    /**
     * Empty input writes nothing and only waits for a response. "OPN" goes out as 22, 'O', 'P',
     * 'N', 23 and the two CRC bytes, seven bytes in all.
     */
    protected int sendFrame(String input,StringBuilder bOut, Boolean bIgnoreCancel) throws IOException {
        if (input.length() > 0) {

            Log.d("1sInputCommandBuffer",input);
            Log.d("1sbOut",bOut.toString());

            byte[] totalBytesForCrc16;
            byte[] crcBytesCalculated;
            byte[] commandBytes;
            commandBytes = input.getBytes();

            totalBytesForCrc16 = appendEtx(commandBytes);

            int calc = crc16(totalBytesForCrc16);
            Log.d("1scalc",String.valueOf(calc));

            crcBytesCalculated = toHighLowBytes(calc);
            // Sized from the encoded command bytes, which may be more than one per char.
            byte[] bufferFinish = new byte[commandBytes.length + 1 + 1 + 2];

            // frame: start (22), command, end (23), two check bytes
            bufferFinish[0] = 22;
            System.arraycopy(commandBytes, 0, bufferFinish, 1, commandBytes.length);
            bufferFinish[commandBytes.length + 1] = 23;
            System.arraycopy(crcBytesCalculated, 0, bufferFinish, commandBytes.length + 1 + 1, crcBytesCalculated.length);

            Log.d("bufferFinish",new String(bufferFinish));


            writeBytes(bufferFinish);
        }

        return receiveResponse(bOut, bIgnoreCancel, 0, input.length());
    }

    public void writeByte(byte b) throws IOException {
        byte[] buffer = new byte[1];
        buffer[0] = b;
        channel.write(buffer);
    }

    public void sendDelay(int num) throws IOException {
        channel.writeByte(num);
    }

    public void writeBytes(byte[] b) throws IOException {
        channel.write(b);
    }

    /**
     * High byte first, matching readCheckValue: 0x1021 gives {0x10, 0x21}.
     */
    private byte[] toHighLowBytes(int value) {
        byte[] ret = {0, 0};
        ret[0] = (byte) ((value & 0xFF00) >> 8);
        ret[1] = (byte) (value & 0xFF);
        return ret;
    }
}

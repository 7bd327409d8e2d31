package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.welvetix.zoopandroidsdk.channel.BluetoothConnection;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Frames to and from the pinpad over its Bluetooth channel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinpadStandIn.Socket.class)
public class PinpadProtocolTest {

    @Test
    public void checkValueIsCrc16WithPolynomial1021() {
        // the standard check value of this CRC for "123456789"
        assertEquals(0x31C3, PinpadProtocol.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void commandsAreFramedAndADamagedReplyIsAskedAgain() throws Exception {
        TestSdk.initialize();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PinpadStandIn pinpad = PinpadStandIn.current = new PinpadStandIn("5500000000000004", "1234", Collections.singleton(16));
        BluetoothConnection channel = new BluetoothConnection();
        channel.open(new JSONObject().put("uri", "btspp://00:11:22:33:44:55"), null);
        PinpadProtocol protocol = new PinpadProtocol(channel);

        assertEquals(0, protocol.openDevice());
        assertEquals(0, protocol.displayText("Conectando..."));
        assertEquals("DSP013Conectando...", pinpad.commands.get(1));
        // accented text takes more bytes than chars, and still reaches the pinpad
        assertEquals(0, protocol.displayText("Transação aprovada"));
        assertEquals(3, pinpad.commands.size());

        pinpad.noisyReplies = 1;
        assertEquals(0, protocol.sendCommand("GDU003316", null, false));
        // the pinpad's own status comes back as the result
        assertEquals(43, protocol.sendCommand("GDU003317", null, false));
    }
}

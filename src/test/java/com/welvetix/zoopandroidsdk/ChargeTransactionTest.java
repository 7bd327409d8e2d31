package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welvetix.zoopandroidsdk.channel.BluetoothEnabler;
import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.SdkUtils;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A card charge from the sale screen: pinpad on Bluetooth, gateway on a WebSocket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinpadStandIn.Socket.class)
public class ChargeTransactionTest {

    private static final String CARD = "5500000000000004";

    private GatewayStandIn gateway;
    private PinpadStandIn pinpad;
    private final TestSdk.Caller caller = new TestSdk.Caller();

    @Before
    public void setUp() throws Exception {
        TestSdk.initialize();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("PAX-D180-0001");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        pinpad = PinpadStandIn.current = new PinpadStandIn(CARD, "1234", new HashSet<>(Arrays.asList(16, 33)));
        gateway = new GatewayStandIn();
        gateway.account(CARD, "1234", 100000);
        System.setProperty("zoop.gateway.url", gateway.url());
        // the seller picks the paired pinpad from the list
        TerminalDiscovery discovery = new TerminalDiscovery(caller, RuntimeEnvironment.getApplication());
        discovery.startMonitoring();
        discovery.selectTerminal(caller.listed.get(0));
        discovery.stopMonitoring();
    }

    @After
    public void tearDown() throws Exception {
        // one charge at a time: the next test's charge waits for this one's thread
        Field chargeThread = ChargeTransaction.class.getDeclaredField("chargeThread");
        chargeThread.setAccessible(true);
        Thread thread = (Thread) chargeThread.get(null);
        if (thread != null) {
            thread.join(30000);
        }
        gateway.shutdown();
        System.clearProperty("zoop.gateway.url");
    }

    private void charge(String amount, int installments) throws Exception {
        ChargeTransaction charge = new ChargeTransaction();
        charge.setTerminalListener(caller);
        charge.setTerminal(caller);
        charge.verifyInitialized(caller);
        JSONObject acquirer = new JSONObject().put("transactionCode", "77").put("transactionId", "9001");
        charge.charge(new BigDecimal(amount), ChargeTransaction.optionCredit, installments, "SN0001", "user-1", "id-1", acquirer, "9001");
        assertTrue("the charge reports an outcome", caller.outcome.await(30, TimeUnit.SECONDS));
    }

    private void awaitPinpadClosed() throws InterruptedException {
        for (int i = 0; i < 300 && !pinpad.commands.contains("CLO000"); i++) {
            Thread.sleep(10);
        }
        assertTrue(pinpad.commands.toString(), pinpad.commands.contains("CLO000"));
    }

    @Test
    public void approvedChargeReachesTheCaller() throws Exception {
        charge("150.00", 3);

        assertNull(caller.error);
        assertEquals("150.00", caller.success.getString("amount"));
        assertEquals(3, caller.success.getInt("installments"));
        assertEquals("credit", caller.success.getString("payment_type"));
        assertEquals("9001", caller.success.getJSONObject("metadata").getString("transactionId"));
        assertTrue(caller.messages.toString(), caller.messages.contains("DIGITE A SENHA"));
        // the first charge on this terminal registers the pinpad's keys (indexes 16 and 33)
        assertEquals(1, gateway.keyFrames.size());
        assertTrue(gateway.keyFrames.get(0), gateway.keyFrames.get(0).contains("1633"));
        awaitPinpadClosed();
    }

    @Test
    public void aPinpadChosenAfterAnotherWasKeyedGetsItsKeysOnItsFirstCharge() throws Exception {
        // an earlier charge registered the keys of another pinpad
        ParameterStore.getInstance().setBoolean("skeyMpos", true);

        charge("10.00", 1);

        assertEquals(1, gateway.keyFrames.size());
        awaitPinpadClosed();
    }

    @Test
    public void turningBluetoothOnWaitsOnlyUntilTheAdapterIsOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        Thread enabling = new Thread(() -> new BluetoothEnabler().enableBluetooth(adapter));
        enabling.start();
        for (int i = 0; i < 50 && enabling.isAlive(); i++) {
            enabling.join(100);
            // the system reports that the adapter is on
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            ShadowLooper.idleMainLooper();
        }
        assertFalse(enabling.isAlive());
    }

    @Test
    public void cancellingBeforeAnyPinpadIsConnectedDoesNotCrash() {
        TerminalConnector.sharedChannel = null;

        new ChargeTransaction().closeConnection();
    }

    @Test
    public void refusedChargeReachesTheCaller() throws Exception {
        charge("1500.00", 1);

        assertNull(caller.success);
        assertEquals("Saldo insuficiente",
                caller.error.getJSONObject("error").getString("i18n_checkout_message_explanation"));
        assertTrue(caller.messages.toString(), caller.messages.contains("Saldo insuficiente"));
        awaitPinpadClosed();
    }

    /** The seller chose a USB pinpad while it was plugged in and permitted. */
    private UsbDevice chooseUsbPinpad() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22336, 2, 0, 0, "PAX", "D200", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        TerminalDiscovery discovery = new TerminalDiscovery(caller, app);
        discovery.startMonitoring();
        discovery.selectTerminal(SdkUtils.usbDeviceJson("PAX", "D200", 1155, 22336, "agora"));
        discovery.stopMonitoring();
        assertEquals("USB", TerminalDiscovery.loadSelectedTerminal().getString("communication"));
        return device;
    }

    @Test
    public void aUsbPinpadNoLongerPermittedIsAnError() throws Exception {
        UsbDevice device = chooseUsbPinpad();
        // plugged in again, the pinpad has lost its permission
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(device, app.getPackageName());

        charge("10.00", 1);

        assertEquals("Erro ao conectar o terminal", caller.error.getJSONObject("error").getString("message"));
    }

    @Test
    public void anUnpluggedUsbPinpadIsAnError() throws Exception {
        UsbDevice device = chooseUsbPinpad();
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);

        charge("10.00", 1);

        assertEquals("Erro ao conectar o terminal", caller.error.getJSONObject("error").getString("message"));
    }

    @Test
    public void unreachableGatewayIsAnError() throws Exception {
        gateway.shutdown();

        charge("10.00", 1);

        assertNull(caller.success);
        assertEquals("Erro ao conectar o terminal",
                caller.error.getJSONObject("error").getString("i18n_checkout_message_explanation"));
    }
}

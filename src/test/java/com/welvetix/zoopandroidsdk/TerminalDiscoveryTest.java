package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seller's search for a pinpad and the choice the charge then uses. */
@RunWith(RobolectricTestRunner.class)
public class TerminalDiscoveryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void setUp() throws Exception {
        TestSdk.initialize();
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void pinpadsAreListedFoundAndChosen() throws Exception {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:55", "PAX-D180-0001"), device("00:11:22:33:44:66", "Fone de ouvido"))));
        TestSdk.Caller caller = new TestSdk.Caller();
        TerminalDiscovery discovery = new TerminalDiscovery(caller, app);

        discovery.startMonitoring();
        // of the paired devices, only the pinpad
        assertEquals(1, caller.listed.size());
        assertEquals("btspp://00:11:22:33:44:55", caller.listed.get(0).getString("uri"));

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:66", "Fone de ouvido")));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:77", "PAX-D150-0002")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("btspp://00:11:22:33:44:77", caller.found.getString("uri"));

        discovery.selectTerminal(caller.found);
        discovery.stopMonitoring();
        assertEquals(1, caller.selectedIndex);
        assertEquals("PAX-D150-0002", TerminalDiscovery.loadSelectedTerminal().getString("name"));

        // a later search also lists the pinpad found before, once
        TestSdk.Caller later = new TestSdk.Caller();
        new TerminalDiscovery(later, app).startMonitoring();
        assertEquals(2, later.listed.size());
    }

    @Test
    public void aPairedDeviceWithoutANameLeavesThePinpadListed() throws Exception {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:55", "PAX-D180-0001"), device("00:11:22:33:44:88", null))));
        TestSdk.Caller caller = new TestSdk.Caller();

        new TerminalDiscovery(caller, app).startMonitoring();

        assertEquals(1, caller.listed.size());
    }

    @Test
    public void bluetoothOffIsReported() throws Exception {
        shadowOf(adapter).setEnabled(false);
        TestSdk.Caller caller = new TestSdk.Caller();

        new TerminalDiscovery(caller, app).startMonitoring();

        assertTrue(caller.bluetoothDisabled);
        assertNull(caller.listed);
        assertNull(TerminalDiscovery.loadSelectedTerminal());
    }
}

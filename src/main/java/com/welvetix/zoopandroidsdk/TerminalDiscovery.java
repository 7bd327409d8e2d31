/*
 * Collects candidate payment terminals and reports them through TerminalCallback. Candidates are
 * paired Bluetooth devices whose names match a stored regex, terminals saved under ZTL# keys, and
 * USB devices whose IDs and names are configured in ParameterStore. startMonitoring rebuilds the
 * shared terminals vector with scanTerminals. Then, depending on the bits of discoveryFlags, it
 * registers a Bluetooth receiver that runs timed discovery rounds against a retry budget, and a
 * USB receiver for attach and permission events. selectTerminal records the choice as szt, a
 * pointer to its ZTL# entry, which loadSelectedTerminal follows back. For USB it first requests
 * permission, and usbReceiver finishes the selection.
 */
package com.welvetix.zoopandroidsdk;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.welvetix.zoopandroidsdk.commons.ParameterStore;
import com.welvetix.zoopandroidsdk.commons.ParameterStoreBase;
import com.welvetix.zoopandroidsdk.commons.PreferenceReader;
import com.welvetix.zoopandroidsdk.commons.ZoopLog;
import com.welvetix.zoopandroidsdk.commons.SdkUtils;
import com.welvetix.zoopandroidsdk.terminal.TerminalCallback;
import com.welvetix.zoopandroidsdk.terminal.ZoopTerminalException;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalDiscovery {

    /**
     * Shared by the scan, both receivers and selectTerminal. scanTerminals replaces it, and
     * callbacks receive it together with an index into it.
     */
    Vector<JSONObject> terminals = null;

    /**
     * Reused by selectTerminal and startMonitoring, so the permission action and the attach/detach
     * actions accumulate on this one filter.
     */
    IntentFilter usbFilter = null;
    
    TerminalCallback terminalCallback;
    BroadcastReceiver bluetoothReceiver = null;
    BroadcastReceiver usbReceiver = null;
    /**
     * Bit 1 enables Bluetooth discovery and bit 2 enables USB attach monitoring.
     */
    int discoveryFlags = 0;
    
    /**
     * Static but assigned in the constructor. The static findPairedTerminals therefore needs a
     * TerminalDiscovery to have been built first, because toTerminalJson reads it.
     */
    private static PreferenceReader typeResolver;

    long discoveryTimeoutMillis;
    TimerTask discoveryTimeout = null;
    /**
     * True while discovery rounds should keep restarting. Read by the timeout task and by the
     * finished handler.
     */
    boolean discovering = false;
    /**
     * Rounds still allowed. It is set only by the constructor, so a second startMonitoring on the
     * same instance continues with whatever is left.
     */
    int discoveryRetries = -1;

    private Context context;
    JSONObject selectedTerminal = null;

    public TerminalDiscovery(TerminalCallback callback, Context context) {
        this.context = context;        
        
        this.terminalCallback = callback;
        
        // Runs first so legacy ZPTerm entries become ZTL# entries before any scan lists stored
        // terminals.
        loadSavedTerminals(ParameterStore.getInstance());
        
        // Defaults apply when a parameter is absent: flags 7 (both bits set), retries 15, timeout
        // 8 seconds.
        this.discoveryFlags = ParameterStore.getInstance().getIntByIdOrDefault(878483, 7);
        int discoveryDelay = ParameterStore.getInstance().getIntByIdOrDefault(878484, 0);
        discoveryRetries = ParameterStore.getInstance().getIntByIdOrDefault(878487, 15); 
        // The stored value is in seconds, so the default 8 becomes 8000 milliseconds.
        discoveryTimeoutMillis = ParameterStore.getInstance().getIntByIdOrDefault(878488, 8) * 1000;
        
        typeResolver = new PreferenceReader(context);
    }
    
    /**
     * Writes the JSON under ZTL# plus its uri, replacing any entry for that uri. A JSON without
     * uri is logged and nothing is stored.
     */
    public static void saveTerminal(JSONObject terminalJson) {
        try {
            ParameterStore.getInstance().setString("ZTL#" + terminalJson.getString("uri"), terminalJson.toString());
        } catch (Exception e) {
            ZoopLog.logThrowable(677546, e);
        }
    }

    private void logMessage(int tag, String message) {
        ZoopLog.logDebugMessage(tag, message);
    }

    private void notifyTerminalAdded(JSONObject device) {
        // The index passed is size() - 1, so this must follow addTerminal for the same device.
        terminalCallback.onTerminalFound(device, terminals, terminals.size() - 1);
    }

    private void addTerminal(JSONObject newDeviceJson) {
        terminals.add(newDeviceJson);
    }

    /**
     * Checks if a the given device name matches one of the accepted devices.
     * @param pinpad The name of the device.
     * @return True if the terminal name matches one of the accepted device names.
     */
    private boolean matchesAcceptedName(String pinpad) {
        // String.matches requires the whole name to match the regex, not just a part of it.
        String regex = ParameterStore.getInstance().getString("AS.regexTerminalsAccepted");
        ZoopLog.logDebugText("pinpad" + pinpad);
        ZoopLog.logDebugText("regex" + regex);
        return pinpad.matches(regex);
    }

    /**
     * Return the list of terminals that are paired to this device.
     * @return A vector of terminals that are paired to this device.
     * @throws org.json.JSONException
     */
    public static Vector<JSONObject> findPairedTerminals() throws ZoopTerminalException, JSONException {        
        
        Vector<JSONObject> terminals = new Vector<JSONObject>();   
         
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices are read before the enabled check. A disabled adapter then throws
        // ZoopTerminalException instead of returning an empty list.
        Set<BluetoothDevice> pairedDevices = bt.getBondedDevices();
        if (!bt.isEnabled()) {
            throw new ZoopTerminalException(677001, 8781022,0,ParameterStore.getInstance().getStringById(9659479));
        }
        ZoopLog.logDebugEvent(677169);
        for (BluetoothDevice device : pairedDevices) {
            ZoopLog.logDebugMessageWithValue(677170, device.getName() + "/ " + device.getAddress(), device.getBondState());
            String regex = ParameterStore.getInstance().getString("AS.regexTerminalsAccepted");
            // Nameless devices are skipped, and the rest must match the accepted-name regex in
            // full.
            if (device.getName() != null && device.getName().matches(regex)) {
                ZoopLog.logDebugMessage(677276, device.getName());
                terminals.add(toTerminalJson(device));
            }
        }
        return terminals;
    }

    public static JSONObject loadSelectedTerminal() {
        try {
            JSONObject deviceJson = null;
            ParameterStoreBase controlStore = ParameterStore.getInstance();
            
            try {
                // Two-step lookup: szt holds a key such as ZTL#<uri>, and that key holds the
                // terminal JSON. A missing or unparsable entry is logged and null is returned.
                String addresskey = controlStore.getGlobalStringByName("szt");
                String jsonstringfind = controlStore.getGlobalStringByName(addresskey);
                deviceJson = new JSONObject(jsonstringfind);
                

            } catch (Exception e) {
                ZoopLog.logThrowable(677556, e);
            }
            return deviceJson;
        } catch (Exception e) {
            ZoopLog.logThrowable(677485, e);
            return null;
        }
    }

    private static String currentTimestamp() {
        return DateFormat.getDateTimeInstance().format(new Date());
    }

    private int indexOfTerminal(JSONObject device) {
        for (int i = 0; i < terminals.size(); i++) {
            // Returns -1 when no element equals the device. Callers pass that -1 to
            // onTerminalSelected unchanged.
            if (device.equals(terminals.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private String[] storedTerminalKeys() {
        return ParameterStore.getInstance().listParameterNames("ZTL#", true);
    }

    private static int terminalTypeOf(String uri) {
        return typeResolver.getIntPreference(uri);
    }

    private static JSONObject toTerminalJson(BluetoothDevice device) throws JSONException {
        String now = currentTimestamp();
        int type = terminalTypeOf("btspp://" + device.getAddress());
        return SdkUtils.bluetoothDeviceToJson(device, now, type);
    }

    @SuppressWarnings("deprecation")
    private void scanTerminals() {

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean btEnabled = btAdapter.isEnabled();
        {
            
            ParameterStoreBase controlStore = ParameterStore.getInstance();
            
            try {
                // With Bluetooth off, paired and stored terminals are both skipped, so only USB
                // devices can appear.
                terminals = btEnabled ? findPairedTerminals() : new Vector<JSONObject>();
                String[] storedTerminals = btEnabled ? storedTerminalKeys() : new String[0];
                for (int x = 0; x < storedTerminals.length; x++) {
                    String key = storedTerminals[x];
                    JSONObject stored = new JSONObject(controlStore.getGlobalStringByName(key));
                    String uri = stored.getString("uri");
                    // A stored entry is added only when no listed terminal has the same uri, and
                    // its typeTerminal is refreshed from preferences. An entry that fails to parse
                    // throws to the outer catch, which ends the scan without calling the callback.
                    if (!containsTerminal(uri)) {
                        int termType = terminalTypeOf(uri);
                        stored.remove("typeTerminal");
                        stored.put("typeTerminal", termType);
                        terminals.add(stored);
                    }
                }
                
                UsbManager mUsbManager = (UsbManager) context.getSystemService(android.content.Context.USB_SERVICE);
                HashMap<String,UsbDevice>  deviceList = mUsbManager.getDeviceList();
                
                for (UsbDevice device: deviceList.values()) {
                    // Both IDs must appear in the comma lists stored under 878485 and 878486, and
                    // both names must resolve. For example, vendor 1234 and product 5 need
                    // USBV1234 and USBV1234P5.
                    if (true == SdkUtils.containsInt(controlStore.getStringById(878485), ',', device.getVendorId()) && 
                        true == SdkUtils.containsInt(controlStore.getStringById(878486), ',', device.getProductId())) {
                        
                        try {
                            
                            ZoopLog.logDebugText("Found USB Device: " + device.describeContents()); 
                            
                            String vendorName = lookupUsbVendorKey(device.getVendorId());
                            String productName = lookupUsbProductKey(device.getVendorId(), device.getProductId());
                            String now = DateFormat.getDateTimeInstance().format(new Date()); 

                            if ((null != productName) && (null != vendorName)) {

                                JSONObject terminalJSON = SdkUtils.usbDeviceJson(vendorName, productName, device.getVendorId(), device.getProductId(), now);
                                
                                terminals.add(terminalJSON); 
                                
                            }
                        } catch (Exception e){
                            // A failing USB device is logged and skipped without ending the scan.
                            ZoopLog.logThrowable(677591, e);
                        }
                    }
                }
                
                // With Bluetooth off, the list is reported only when it holds a USB terminal.
                if (btEnabled || !terminals.isEmpty()) {
                    terminalCallback.onTerminalListLoaded(terminals);
                }
            } catch (Exception e) {
                ZoopLog.logThrowable(677538, e);
            }
        }
    }
     

    private boolean containsTerminal(String pinpadURI) throws JSONException {
        for (JSONObject u : terminals) {
            // Both uris go through stripUntilDoubleSlash, so only the part it keeps is compared.
            // The Bluetooth receiver passes a bare address here.
            String uriToCompare = pinpadURI;
            uriToCompare = SdkUtils.stripUntilDoubleSlash(uriToCompare);
            String vectorURI = u.getString("uri");
            vectorURI = SdkUtils.stripUntilDoubleSlash(vectorURI);
            if (vectorURI.compareTo(uriToCompare) == 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isStored(JSONObject device) {
        try {
            // Any exception, including a JSON without uri, counts as not stored.
            String k = ParameterStore.getInstance().getGlobalStringByName("ZTL#" + device.getString("uri"));
            if (k == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void storeTerminal(JSONObject newDeviceJson) throws JSONException {
        ParameterStore.getInstance().setString("ZTL#" + newDeviceJson.getString("uri"), newDeviceJson.toString());
    }
    
      public void selectTerminal(JSONObject terminal) {
        this.selectedTerminal = terminal;      
        try {  
        
            ParameterStoreBase controlStore = ParameterStore.getInstance();
            // A terminal JSON without communication throws here and is only logged, so no
            // selection callback follows.
            if (selectedTerminal.getString("communication").compareTo("USB") == 0) {
                
                UsbManager usbManager = (UsbManager)context.getSystemService(android.content.Context.USB_SERVICE);
                UsbDevice usbDevice  = SdkUtils.findUsbDevice(context, usbManager, selectedTerminal);
                
                if (usbManager.hasPermission(usbDevice) == false) {
                    // FLAG_MUTABLE lets the system add the device and grant extras that
                    // usbReceiver reads. usbReceiver is created in startMonitoring, so that must
                    // run before a USB selection.
                    PendingIntent usbIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                    
                    if (usbFilter == null) usbFilter = new IntentFilter();                 
                    usbFilter.addAction("com.android.example.USB_PERMISSION"); 
                    context.registerReceiver(usbReceiver, usbFilter);
                 
                    // Selection finishes asynchronously in usbReceiver's permission branch. If
                    // permission is denied, no callback is made.
                    usbManager.requestPermission(usbDevice, usbIntent);     
                } else {     
                    
                    int index = indexOfTerminal(selectedTerminal);
                    if ((isStored(selectedTerminal) == false)) { 
                        saveTerminal(this.selectedTerminal);      
                    }
                    // szt points at the ZTL# key, the pair that loadSelectedTerminal reads back.
                    controlStore.setString("szt", "ZTL#" + selectedTerminal.getString("uri"));
                    
                    terminalCallback.onTerminalSelected(selectedTerminal, terminals, index); 
                }
            } else {
                // Non-USB terminals are selected at once, with the same save and szt steps as a
                // permitted USB device.
                int index = indexOfTerminal(selectedTerminal);
                if ((isStored(selectedTerminal) == false)) {
                    saveTerminal(this.selectedTerminal);
                }
                controlStore.setString("szt", "ZTL#" + selectedTerminal.getString("uri"));
                terminalCallback.onTerminalSelected(selectedTerminal, terminals, index);
            }
        } catch (Exception ex) {
            ZoopLog.logThrowable(677600, ex);
        }        
    }
    
    @Deprecated
    public void saveLegacyTerminal(JSONObject newDeviceJson) throws ZoopTerminalException, JSONException {
        ZoopLog.logTraceMessage(677599, "DEPRECATED METHOD CALLED");
        ParameterStoreBase controlStore = ParameterStore.getInstance();
       
        // An unrecognized name is only logged. A recognized one is written into the JSON as
        // manufacturer.
        String terminalName = SdkUtils.findTerminalName(newDeviceJson.getString("name"));
        if (terminalName == null) {
            ZoopLog.logTraceMessage(677451, newDeviceJson.getString("name"));
            String manufacturerUnsupported = controlStore.getGlobalStringById(878218);
        } else {
            newDeviceJson.put("manufacturer", terminalName);
        }
        
        // USB terminals are rejected. For the others only szt is set; the ZTL# entry itself is not
        // written here.
        if (newDeviceJson.getString("communication").compareTo("USB") == 0) {
            throw new ZoopTerminalException(677599, 8781033, 0);
        } 
        controlStore.setString("szt", "ZTL#" + newDeviceJson.getString("uri"));
        
    }

    public void startMonitoring() {
        bluetoothReceiver = null;
        // Cleared first. scanTerminals then replaces it, unless the scan fails before that
        // assignment.
        terminals = new Vector<JSONObject>();
        ParameterStore app = ParameterStore.getInstance();
        
        // The scan runs before the receivers are registered, so devices found later are appended
        // to its result.
        scanTerminals();
 
        if ((discoveryFlags & 1) != 0) { // | if is or, & if is and.
            bluetoothReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        
                        // When discovery finds a device
                        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device.getName() == null) {
                                return;
                            }
                            JSONObject newDeviceJson = null;
                            // Skips names that fail the regex and addresses already listed. A new
                            // device is stored, appended and then reported with its index.
                            if (matchesAcceptedName(device.getName()) && !containsTerminal(device.getAddress())) {
                                newDeviceJson = toTerminalJson(device);
                            }
                            if (newDeviceJson == null) {
                                return;
                            }
                            storeTerminal(newDeviceJson);
                            addTerminal(newDeviceJson);
                            logMessage(677543, newDeviceJson.toString(3));
                            notifyTerminalAdded(newDeviceJson);

                        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                            // Turning the adapter on restarts discovery and re-arms the restart
                            // loop.
                            if (BluetoothAdapter.STATE_ON == intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                adapter.startDiscovery();
                                discovering = true;
                            }
                        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                            // Each round spends one retry and gets a timer that cancels discovery
                            // after discoveryTimeoutMillis. With the default 15 retries, 15 timed
                            // rounds run before discovering is cleared. A round started with no
                            // retries left gets no timer.
                            if (discoveryRetries > 0) {
                                discoveryRetries--;
                                ZoopLog.logDebugEventWithValue(300054, discoveryRetries);
                                discoveryTimeout = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Cancelling ends the round early, which raises
                                        // DISCOVERY_FINISHED and so starts the next round.
                                        if (true == discovering) {
                                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                            adapter.cancelDiscovery();
                                            this.cancel();
                                        }
                                    }
                                };
                                Timer timer = new Timer();
                                timer.schedule(discoveryTimeout, discoveryTimeoutMillis);
                            }

                        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                            ZoopLog.logDebugEventWithValue(300055, discoveryRetries);
                            // While discovering remains true, every finished round restarts
                            // discovery after one second. Once no retries are left, discovering
                            // is set back to false.
                            if (discoveryRetries <= 0) {
                                discovering = false;
                            }
                            if (discovering) {
                                // Blocks the receiving thread for one second before discovery
                                // restarts.
                                Thread.sleep(1000);
                                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                                adapter.startDiscovery();
                            }
                        }
                    } catch (Exception e) {
                        ZoopLog.logThrowable(677537, e);
                    }

                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Registered on the SDK application context, which stopMonitoring also uses to
            // unregister it.
            ZoopSdk.getAppContext().registerReceiver(bluetoothReceiver, filter);
            
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                adapter.startDiscovery();
                discovering = true;
            } else {
                // Discovery starts later through the STATE_CHANGED branch once the adapter is
                // turned on.
                terminalCallback.onBluetoothDisabled();
            }
        }

        {

            // Created regardless of the flags, because selectTerminal registers it for USB
            // permission results even when attach monitoring is off.
            usbReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    try {
                        String action = intent.getAction();
                        ParameterStore appState = ParameterStore.getInstance();

                        if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                            ZoopLog.logDebugText("Acme ACTION_USB_DEVICE_ATTACHED"); 
                            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            
                            ZoopLog.logDebugText("Found USB Device: " + device.describeContents());

                            String vendorName = lookupUsbVendorKey(device.getVendorId());
                            String productName = lookupUsbProductKey(device.getVendorId(), device.getProductId());
                            String now = DateFormat.getDateTimeInstance().format(new Date());

                            // Unlike scanTerminals, this only checks that both names resolve, not
                            // the ID lists. It appends without a duplicate check, then reports the
                            // device and stores it.
                            if ((null != productName) && (null != vendorName)) {
                                Random rand = new Random();

                                JSONObject terminalJSON = SdkUtils.usbDeviceJson(vendorName, productName, device.getVendorId(), device.getProductId(), now);

                                terminals.add(terminalJSON); 
                                terminalCallback.onTerminalFound(terminalJSON, terminals, terminals.size() - 1);
                                ParameterStore.getInstance().setString("ZTL#" + terminalJSON.getString("uri"), terminalJSON.toString());
                                
                            }

                        } else if ("com.android.example.USB_PERMISSION".equals(action)) {
                            synchronized (this) {
                                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                                // Only a granted request that carries a device completes the
                                // selection. It uses the selectedTerminal field set by
                                // selectTerminal, not the device in the intent.
                                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                    if (usbDevice != null) { 
                                        int terminalIndex = indexOfTerminal(selectedTerminal); 
                                    
                                        ParameterStore.getInstance().setString("ZTL#" + selectedTerminal.getString("uri"), selectedTerminal.toString());
                                        ParameterStore.getInstance().setString("szt", "ZTL#" + selectedTerminal.getString("uri"));
                                        
                                        terminalCallback.onTerminalSelected(selectedTerminal, terminals, terminalIndex);
                                    }
                                }
                            }                            
                        }   

                        // Detaching only logs; the terminal stays in the list.
                        if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                            ZoopLog.logDebugText("Acme ACTION_USB_DEVICE_DETACHED"); 
                        }
                    } catch (Exception e) {
                        ZoopLog.logThrowable(677592, e);
                    }
                }
            }; 
            
            // Attach and detach are watched only when bit 2 of discoveryFlags is set.
            if ((discoveryFlags & 2) != 0) { // | if is or, & if is and.
                if (usbFilter == null) usbFilter = new IntentFilter(); 
                usbFilter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
                usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            
                context.registerReceiver(usbReceiver, usbFilter);
            }
        }
    }

    public void enableBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            // Only requests the change. If the Bluetooth receiver is registered, discovery
            // restarts when STATE_CHANGED reports the adapter on.
            adapter.enable();
        }
    }
      
    public void stopMonitoring() {
        if (bluetoothReceiver != null) {
            // Checked for null because the Bluetooth receiver exists only when bit 1 was set.
            ZoopSdk.getAppContext().unregisterReceiver(bluetoothReceiver);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        try {
            // usbReceiver may not be registered on this context, so an unregister failure is
            // logged instead of thrown.
            context.unregisterReceiver(usbReceiver);
        } catch (Exception e) {
            ZoopLog.logThrowable(677602, e);
        }

    }
    
    public String lookupUsbProductKey(int vendorKey, int productKey) {
        ParameterStoreBase store = ParameterStore.getInstance();
        String name = "USBV" + vendorKey + "P" + productKey;
        // Returns null when no name is configured, which makes both USB paths skip the device.
        return store.getGlobalStringByName(name);
    }
    
    public String lookupUsbVendorKey(int vendorKey) {
        ParameterStoreBase store = ParameterStore.getInstance();
        String name = "USBV" + vendorKey;
        return store.getGlobalStringByName(name);
    }

    public void loadSavedTerminals(ParameterStore controlStore) {
        try {

        // Legacy entries are keyed ZPTerm<name> with the value <manufacturer>#<address>. ZPTermT1
        // holding M#00:11:22:33:44:55 becomes a Bluetooth entry named T1 for address
        // 00:11:22:33:44:55, saved under ZTL#. A value without # throws and ends the migration
        // through the outer catch.
        String[] legacyKeys = controlStore.listParameterNames("ZPTerm", true);
                for (int z = 0; z < legacyKeys.length; z++) {
                    String addr = controlStore.getString(legacyKeys[z]); 
                    String name = legacyKeys[z].replace("ZPTerm", "");
                    String manufacturer = addr.substring(0, addr.indexOf('#'));
                    String address = addr.substring(addr.indexOf('#') + 1);
                    String now = DateFormat.getDateTimeInstance().format(new Date());
                    JSONObject newDeviceJson = SdkUtils.bluetoothDeviceJson(address, name, now);
                    saveTerminal(newDeviceJson);
                }            
            
           // This entry is keyed by the current SDK token, and its absence, or an existing
           // selection, ends the migration without an error.
           String lastPinpadZoopserver = controlStore.getString("sbta" + ZoopSdk.sdkToken);
           
           if (lastPinpadZoopserver == null || controlStore.getGlobalStringByName("szt") != null) {
               return;
           }
           
           // The stored ZTL# entry is passed to saveLegacyTerminal, which points szt at it. A
           // missing entry or a USB one throws and is only logged.
           String key = "ZTL#" + lastPinpadZoopserver;
           String value = controlStore.getString(key);
           
           JSONObject newDeviceJson = new JSONObject(value);
           this.saveLegacyTerminal(newDeviceJson);   
           ZoopLog.logDebugMessage(677554, newDeviceJson.toString(3));
        } catch (Exception e) {
            ZoopLog.logThrowable(677539, e);
        }
    }
    
    
}

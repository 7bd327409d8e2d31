/*
 * Holds a printer's name, token and optional service UUID, plus one shared static instance. create
 * replaces that instance with a new object and returns it. setInstance stores any given object,
 * including null. getInstance returns whatever was stored last, or null if nothing was.
 */
package app.model2;

import android.os.ParcelUuid;

public class PrinterDevice {
    private String name, token;
    private ParcelUuid serviceUuid;

    private static PrinterDevice instance;

    public PrinterDevice() {

    }

    public PrinterDevice(String token, String name) {
        this.token = token;
        this.name = name;
    }

    public PrinterDevice(String token, String name, ParcelUuid serviceUuid) {
        this.token = token;
        this.name = name;
        this.serviceUuid = serviceUuid;
    }

    public static PrinterDevice getInstance() {
        return instance;
    }

    public static PrinterDevice setInstance(PrinterDevice instance) {
        PrinterDevice.instance = instance;
        return instance;
    }

    public static PrinterDevice create(String token, String name, ParcelUuid serviceUuid) {
        instance = new PrinterDevice(token, name, serviceUuid);
        return instance;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    /**
     * The only field with a setter, so the token is the only value that can change after
     * construction.
     */
    public void setToken(String mToken) {
        token = mToken;
    }
}

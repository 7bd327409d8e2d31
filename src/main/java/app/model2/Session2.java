package app.model2;

import android.os.ParcelUuid;

/**
 * Holds a process-wide current instance in a static field. It starts as null until setInstance or
 * create is called, and neither method is synchronized.
 */
public class Session2 {
    private String name, token;
    private ParcelUuid serviceUuid;

    private static Session2 instance;

    public Session2() {

    }

    public Session2(String token, String name) {
        this.token = token;
        this.name = name;
    }

    public Session2(String token, String name, ParcelUuid serviceUuid) {
        this.token = token;
        this.name = name;
        this.serviceUuid = serviceUuid;
    }

    public static Session2 getInstance() {
        return instance;
    }

    public static Session2 setInstance(Session2 instance) {
        Session2.instance = instance;
        return instance;
    }

    /**
     * Replaces any existing instance, then returns the new one.
     */
    public static Session2 create(String token, String name, ParcelUuid serviceUuid) {
        instance = new Session2(token, name, serviceUuid);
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

    public void setToken(String mToken) {
        token = mToken;
    }
}

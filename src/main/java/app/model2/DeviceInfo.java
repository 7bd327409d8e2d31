/*
 * Collects facts about the running device and app from a Context and emits them as JSON in two
 * shapes: a legacy one with Portuguese keys and a newer one with snake_case keys. The constructor
 * sets defaults, including osType 1, and then setup fills the OS version, model, app version and a
 * device id. The registration token is set only afterwards, for example through create.
 */
package app.model2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private String deviceId;
    private String registrationToken;
    /**
     * Modelo do dispositivo
     */
    private String model;
    private byte osType;
    private String osVersion;
    private String appVersion;
    /**
     * Marked transient, which Gson and Java serialization both skip, so the Context is not
     * serialized along with the device data.
     */
    private transient Context context;

    public DeviceInfo(Context context) {
        this.registrationToken = null;
        this.model = null;
        this.osType = 1;
        this.osVersion = null;
        this.appVersion = null;

        setup(context);
    }

    /**
     * Deixa a string com a primeira letra em maiúscula.
     *
     * @param s A string a ser formatada
     * @return A string formatada.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Example: "abc x1" becomes "Abc x1". Only the first character changes and the rest is
            // left as it is.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void setup(Context context) {
        this.context = context;

        loadOsVersion();
        loadModel();
        loadAppVersion();
        loadDeviceId();
    }

    private String generateDeviceId() {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hashes the ANDROID_ID text into a name-based UUID, so the same id always gives the same
        // UUID string across runs. getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes((deviceId + "").getBytes()).toString();
    }

    public static DeviceInfo create(String registrationToken, Context context) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        deviceInfo.setRegistrationToken(registrationToken);
        return deviceInfo;
    }

    private void loadDeviceId() {
        this.deviceId = generateDeviceId();
    }

    private void loadAppVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Aparelho", e.getMessage());
        }
        this.appVersion = String.valueOf(packageInfo.versionName);
    }

    private void loadModel() {
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        // The check is case sensitive. Example: manufacturer "abc" with model "abc X1" gives "Abc
        // X1", while model "X1" gives "Abc X1" by prefixing the capitalized manufacturer.
        if (deviceModel.startsWith(deviceManufacturer)) {
            this.model = capitalize(deviceModel);
        } else {
            this.model = capitalize(deviceManufacturer) + " " + deviceModel;
        }
    }

    private void loadOsVersion() {
        this.osVersion = Build.VERSION.RELEASE;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

    /**
     * osType goes out as a number under TipoSOAparelhoId, whereas toJson sends the fixed text
     * ANDROID. JSONObject.put drops keys whose value is null, such as a token that was never set.
     */
    public JSONObject toLegacyJson() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("AparelhoId", this.deviceId);
        device.put("TipoSOAparelhoId", this.osType);
        device.put("ModeloAparelho", this.model);
        device.put("VersaoSO", this.osVersion);
        device.put("VersaoApp", this.appVersion);
        device.put("RegistrationToken", registrationToken);
        return device;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject device = new JSONObject();
        device.put("device_id", this.deviceId);
        device.put("device_type", "ANDROID");
        device.put("model", this.model);
        device.put("os_version", this.osVersion);
        device.put("app_version", this.appVersion);
        device.put("RegistrationToken", registrationToken);
        return device;
    }
}

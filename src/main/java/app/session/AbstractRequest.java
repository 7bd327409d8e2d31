/*
 * Base for authenticated API requests. It captures the session, IP address and device data from
 * the Context the same way AbstractCachedRequest does, but its request body has no oauth block. At
 * class load it builds a set of public key-name constants. Each constant joins decoded parts, and
 * each part is picked from one of two table entries by a case-insensitive comparison of two other
 * decoded entries. buildRequestJson sends the IP address, endpoint, channel code and, when
 * non-empty, the device data.
 */
package app.session;

import static app.strings.StringDecoder.decode;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.AppUtils;

import app.model.types.HttpMethod;
import app.model2.AuthCredentials;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.net.callbacks.AuthenticatedRequest;
import app.session.RequestManager.ChannelType;
import app.session.RequestManager.CurrencyCode;
import app.session.RequestManager.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest implements AuthenticatedRequest {

    static {
        // Results are discarded.
        decode(99);
        decode(100);
        decode(101);
        decode(102);
        decode(103);
        decode(104);
        decode(105);
        decode(106);
        decode(107);
        decode(108);
        decode(109);
        decode(110);
        decode(111);
        decode(112);
        decode(113);
        decode(114);
        decode(115);
        decode(116);
        decode(117);
        decode(118);
        decode(119);
        decode(120);
        decode(121);
        CurrencyCode currency = CurrencyCode.BRL;
        UserType store = UserType.APPUSUARIO;
    }

    protected static final ChannelType channel = ChannelType.APPUSUARIO;

    /**
     * Each part is settled once, at class load: when the two compared entries match ignoring case,
     * the first index is decoded, otherwise the second. Every keyXxxA–D part below follows the
     * same pattern.
     */
    private static final String keyHeadA = decode(decode(122).equalsIgnoreCase(decode(123)) ? 124 : 125);
    private static final String keyHeadB = decode(decode(126).equalsIgnoreCase(decode(127)) ? 128 : 129);

    /**
     * keyHeadOne to keyHeadFive all start with this prefix and differ only in their decoded
     * suffix.
     */
    private static final String keyHead = keyHeadA + keyHeadB;
    public static final String keyHeadOne = keyHead + decode(130);
    public static final String keyHeadTwo = keyHead + decode(131);

    public static final String keyHeadThree = keyHead + decode(132);
    public static final String keyHeadFour = keyHead + decode(133);
    public static final String keyHeadFive = keyHead + decode(134);

    private static final String keyMidA = decode(decode(135).equalsIgnoreCase(decode(136)) ? 137 : 138);
    private static final String keyMidB = decode(decode(139).equalsIgnoreCase(decode(140)) ? 141 : 142);
    private static final String keyMidC = decode(decode(143).equalsIgnoreCase(decode(144)) ? 145 : 146);
    private static final String keyMidD = decode(decode(147).equalsIgnoreCase(decode(148)) ? 149 : 150);

    private static final String keyMid = keyMidA + keyMidB;
    private static final String keyMidTail = keyMidC + keyMidD;
    public static final String keyMidOne = keyMid + decode(151);
    public static final String keyMidTwo = keyMid + decode(152);

    /**
     * Built on keyMidTail (parts C+D), not on keyMid, unlike keyMidOne and keyMidTwo.
     */
    public static final String keyMidThree = keyMidTail + decode(153);


    private static final String keyLowA = decode(decode(154).equalsIgnoreCase(decode(155)) ? 156 : 157);
    private static final String keyLowB = decode(decode(158).equalsIgnoreCase(decode(159)) ? 160 : 161);
    private static final String keyLow = keyLowA + keyLowB;

    private static final String keyTopA = decode(decode(162).equalsIgnoreCase(decode(163)) ? 164 : 165);
    private static final String keyTopB = decode(decode(166).equalsIgnoreCase(decode(167)) ? 168 : 169);
    private static final String keyTop = keyTopA + keyTopB;
    /**
     * keyTopOne and keyTopTwo start with keyLow, while keyTopThree and keyTopFour start with
     * keyTop.
     */
    public static final String keyTopOne = keyLow + decode(170);
    public static final String keyTopTwo = keyLow + decode(171);

    public static final String keyTopThree = keyTop + decode(172);
    public static final String keyTopFour = keyTop + decode(173);

    private static final String keyEndA = decode(decode(174).equalsIgnoreCase(decode(175)) ? 176 : 177);
    private static final String keyEndB = decode(decode(178).equalsIgnoreCase(decode(179)) ? 180 : 181);
    private static final String keyEnd = keyEndA + keyEndB;
    public static final String keyEndOne = keyEnd + decode(182);
    public static final String keyEndTwo = keyEnd + decode(183);

    /**
     * These upper-case names hold the same strings as the fields they copy.
     */
    public static final String KEY_TOP_ONE = keyTopOne;
    public static final String KEY_TOP_TWO = keyTopTwo;
    public static final String KEY_MID_THREE = keyMidThree;
    public static final String KEY_END_ONE = keyEndOne;


    /**
     * Default endpoint sent by buildRequestJson; a subclass can replace it before the body is
     * built.
     */
    protected String endpoint = decode(91);
    protected boolean finished;
    protected String description;
    protected RequestBuilder deviceInfo;
    protected AuthCredentials authSession;
    protected String ipAddress;
    protected transient Context context;
    protected transient Bundle extras = new Bundle();


    /**
     * Returns the session captured at construction, not a fresh read from SessionManager.
     */
    public AuthCredentials getAuthSession() {
        return this.authSession;
    }

    protected AbstractRequest(Context context) {
        HttpMethod method = HttpMethod.POST;
        this.context = context;
        this.authSession = new SessionManager(context).getAuthToken();

        this.ipAddress = AppUtils.getDeviceIpAddress(context);
        this.deviceInfo = new RequestBuilder();
        this.deviceInfo.setDevice(DeviceInfo.create(null, context));

        FirebaseAnalytics.getInstance(context.getApplicationContext());
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());

        extras.clear();
    }

    /**
     * Compares two fixed decoded table entries ignoring case, so the result is the same for every
     * instance and every call.
     */
    protected boolean hasMatchingConfig() {
        String first = decode(93);
        String second = decode(94);
        return first.equalsIgnoreCase(second);
    }

    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject request = new JSONObject();

        // Uses toDeviceJson rather than the legacy layout used by the other request bases.
        JSONObject devices = this.deviceInfo.toDeviceJson();
        String ipAddress1 = decode(95);
        request.put(ipAddress1, this.ipAddress);
        String endpoint1 = decode(96);
        request.put(endpoint1, this.endpoint);
        String channelKey = decode(97);
        request.put(channelKey, channel.getCode());
        // The device key is written only when the device object has at least one field.
        if (devices.length() > 0) {
            String devices1 = decode(98);
            request.put(devices1, devices);
        }
        return request;
    }


}

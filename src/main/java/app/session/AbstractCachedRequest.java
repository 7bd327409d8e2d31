/*
 * Base for API requests whose replies can be saved in the shared two-level cache. The constructor
 * captures the auth session, device IP address and a device description from the given Context.
 * buildRequestJson combines these with the endpoint and channel code into a request body, and
 * every key name comes from decode. Subclasses supply onResponse and may call cacheResponse to
 * keep a reply under a key they choose.
 */
package app.session;

import static app.strings.StringDecoder.decode;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.model.types.HttpMethod;
import app.model2.AuthCredentials;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.net.callbacks.ApiRequest;
import app.net.callbacks.JsonResultListener;
import app.session.RequestManager.ChannelType;
import app.session.RequestManager.CurrencyCode;
import app.session.RequestManager.UserType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractCachedRequest implements ApiRequest {

    static {
        // Result is discarded.
        decode(193);
        CurrencyCode currency = CurrencyCode.BRL;
        UserType store = UserType.APPUSUARIO;
    }

    protected static final ChannelType channel = ChannelType.APPUSUARIO;
    protected boolean pending;
    /**
     * Default endpoint value; buildRequestJson sends whatever this field holds when it runs, so a
     * subclass can replace it first.
     */
    protected String endpoint = decode(184);

    protected AuthCredentials authSession;
    protected String ipAddress;
    protected JsonResultListener request;
    protected RequestBuilder deviceInfo;
    protected int attempts = 0;

    protected transient Bundle extras = new Bundle();
    protected transient Context context;
    protected boolean active = true;
    protected HttpMethod httpMethod = HttpMethod.POST;


    protected AbstractCachedRequest(Context context) {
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
     * Calls init with this context on every call, which gives the singleton a new delegate; memory
     * contents survive because the memory map is static. A key that is already present is never
     * overwritten, so an earlier reply stays until it is removed. The lifetime is 3600 × 8 = 28800
     * seconds.
     */
    protected void cacheResponse(JSONObject response, String key) {
        try {
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.init(context);
            String cacheKey = key;
            if (!cacheManager.contains(cacheKey))
                cacheManager.put(cacheKey, response.toString(),
                        CacheManager.CacheDuration.ONE_HOUR.getSeconds()*8);
        } catch (Exception e) {
            // Any failure, including a null response reaching toString, is logged and not thrown,
            // so caching never interrupts the caller.
            CrashlyticsLogger.logException(e);
        }
    }

    public abstract void onResponse(JSONObject data);

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public boolean isActive(){
        return this.active;
    }

    protected JSONObject buildRequestJson() throws JSONException {
        JSONObject request = new JSONObject();
        JSONObject oauth = new JSONObject();

        // Uses the legacy device layout, unlike the toDeviceJson form used by AbstractRequest.
        JSONObject devices = deviceInfo.toLegacyDeviceJson();
        String token = decode(186);
        String accessToken = decode(187);
        // Both oauth values come from the session read once in the constructor, so a session
        // changed later is not seen by this object.
        oauth.put(token, this.authSession.getToken());
        oauth.put(accessToken, this.authSession.getAccessToken());
        String authKey = decode(188);
        request.put(authKey, oauth);
        String ipKey = decode(189);
        request.put(ipKey, ipAddress);
        String endpoint1 = decode(190);
        request.put(endpoint1, endpoint);
        String channelKey = decode(191);
        request.put(channelKey, channel.getCode());

        // The device block is added only when it has at least one field; otherwise the key is
        // absent.
        if (devices.length() > 0) {
            String deviceKey = decode(192);
            request.put(deviceKey, devices);
        }



        return request;
    }

}

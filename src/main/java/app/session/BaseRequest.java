/*
 * Base for typed network requests: the constructor loads the stored auth credentials through a new
 * SessionManager, reads the device id and fills a RequestBuilder with device information.
 * montarJson then turns those fields into a common JSON envelope holding the device id, the
 * request identifier, the channel code and, when present, the device object. tentativas,
 * conectado, cabecalho and extras are per-request state with no use in this class's own methods.
 */
package app.session;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.AppUtils;

import app.net.callbacks.TypedRequest;
import app.net.callbacks.JsonResultListener;
import app.model2.AuthCredentials;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements TypedRequest {
    /**
     * Set once in the static block to the APPUSUARIO channel; its code is written into every
     * envelope that montarJson builds.
     */
    protected static final RequestManager.ChannelType escopoApp;

    protected String identificador = StringDecoder.decode(77);
    protected int tentativas = 0;
    protected RequestBuilder rastreador;
    protected AuthCredentials token;
    protected String deviceId;
    protected JsonResultListener cabecalho;
    protected boolean conectado;
    protected transient Bundle extras = new Bundle();

    static {
        StringDecoder.decode(83);
        RequestManager.CurrencyCode moeda = RequestManager.CurrencyCode.BRL;
        RequestManager.UserType tipoAplicacao = RequestManager.UserType.APPUSUARIO;
        escopoApp = RequestManager.ChannelType.APPUSUARIO;
    }

    protected BaseRequest(Context context) {
        // Each construction creates a SessionManager, which also assigns that class's shared
        // analytics instance as a side effect.
        SessionManager sessao = new SessionManager(context);
        token = sessao.getAuthToken();
        deviceId = AppUtils.getDeviceId(context);
        rastreador = new RequestBuilder();
        rastreador.setDevice(DeviceInfo.create(null, context));

        FirebaseAnalytics.getInstance(context.getApplicationContext());
        com.facebook.appevents.AppEventsLogger.newLogger(context.getApplicationContext());
        extras.clear();
    }

    public AuthCredentials getToken() {
        return token;
    }

    protected boolean isAmbienteTeste() {
        // Compares two decoded strings ignoring case; nothing else in this class calls it.
        return StringDecoder.decode(75).equalsIgnoreCase(StringDecoder.decode(76));
    }

    protected JSONObject montarJson() throws JSONException {
        JSONObject raiz = new JSONObject();
        JSONObject dados = new JSONObject();
        JSONObject disp = rastreador.toLegacyDeviceJson();

        raiz.put(StringDecoder.decode(79), deviceId);
        raiz.put(StringDecoder.decode(80), identificador);
        raiz.put(StringDecoder.decode(81), escopoApp.getCode());
        // The device object is added only when it has at least one key, so an empty device
        // description leaves the key out of the envelope entirely.
        if (disp.length() > 0) {
            raiz.put(StringDecoder.decode(82), disp);
        }

        return raiz;
    }
}

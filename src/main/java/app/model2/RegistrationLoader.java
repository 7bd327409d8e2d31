package app.model2;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

/**
 * Fetches the session user's registration ({"Cadastro": {...}}, read by
 * UserRegistration.fromCadastroJson).
 */
public class RegistrationLoader {

    /**
     * Posts the stored session tokens. Exceptions are not wrapped, so callers can tell an
     * SSLPeerUnverifiedException apart.
     */
    public static JSONObject fetchRegistration(Context context) throws Exception {
        JSONObject oAuth = new JSONObject();
        JSONObject json = new JSONObject();
        HashMap<String, String> tokens = new SessionManager(context).getTokensMap();
        oAuth.put("Token", Integer.parseInt(tokens.get("CfgToken")));
        oAuth.put("AccessToken", tokens.get("CfgAccessToken"));
        json.put("AuthenticationToken", oAuth);

        CertificateLoader.reportSavedList(context);
        String response = HttpRequests.httpPostSimple(AppUtils.URL_GET_CADASTRO, json.toString());
        return new JSONObject(response);
    }
}

/*
 * Sends the saved configuration tokens to the OAuth endpoint and returns the parsed JSON reply.
 * Any failure is rethrown as a plain Exception with the original message.
 */
package app.model2;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.session.CertificateLoader;
import app.session.SessionManager;
import app.network.HttpRequests;
import com.utils.AppUtils;

public class OAuthClient {

    public static JSONObject requestOAuth(Context ctx) throws Exception {
        try {
            JSONObject innerJson = new JSONObject();
            JSONObject outerJson = new JSONObject();
            SessionManager session = new SessionManager(ctx);
            HashMap<String, String> dados = session.getTokensMap();
            // CfgToken must hold decimal digits: "42" goes out as the JSON number 42. A missing or
            // non-numeric value throws NumberFormatException before any request is made. Token is
            // a number here, unlike the string that OperationRules sends.
            innerJson.put("Token", Integer.parseInt(dados.get("CfgToken")));
            innerJson.put("AccessToken", dados.get("CfgAccessToken"));
            outerJson.put("oAuth", innerJson);
            String jsonInString = outerJson.toString();
            CertificateLoader.reportSavedList(ctx);
            String strOAuth = HttpRequests.httpPostSimple(AppUtils.URL_OAUTH, jsonInString);
             return new JSONObject(strOAuth);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
}

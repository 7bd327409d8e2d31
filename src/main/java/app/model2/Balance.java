/*
 * Asks the server for the account balance. It reads the stored token pair from the session, wraps
 * the pair as an AuthenticationToken object and posts it. It returns the parsed reply, or null
 * after logging when any step fails.
 */
package app.model2;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Balance {
    public static JSONObject fetchBalance(Context context) {
        try {
            JSONObject oAuth = new JSONObject();
            JSONObject json = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            HashMap<String, String> user = sessionManager.getTokensMap();
            // Integer.parseInt throws if the stored token is missing or not numeric, and the catch
            // below turns that into a null result.
            oAuth.put("Token", Integer.parseInt(user.get("CfgToken")));
            oAuth.put("AccessToken", user.get("CfgAccessToken"));

            json.put("AuthenticationToken", oAuth);
            CertificateLoader.reportSavedList(context);
            String resp = HttpRequests.httpPostSimple( AppUtils.URL_GET_SALDO, json.toString());
            return new JSONObject(resp);
        } catch (Exception e) {
            Log.e("GetSaldo", e.getMessage());
            return null;
        }
    }
}

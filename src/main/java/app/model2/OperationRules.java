/*
 * Fetches the operation rules by posting the saved configuration tokens as
 * {"AuthenticationToken":{"Token":...,"AccessToken":...}} and returns the parsed reply. Any
 * failure is logged and the method returns null, so callers must check for null.
 */
package app.model2;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

public class OperationRules {

    public static JSONObject fetchOperationRules(Context ctx) {
        try {

            SessionManager session = new SessionManager(ctx);
            String token = session.getTokensMap().get("CfgToken");
            String accessToken = session.getTokensMap().get("CfgAccessToken");

            JSONObject jsonObject = new JSONObject();
            JSONObject innerObjectDois = new JSONObject();

            // org.json drops a key whose value is null, so a missing token is left out of the body
            // rather than sent as null.
            innerObjectDois.put("Token", token);
            innerObjectDois.put("AccessToken", accessToken);
            jsonObject.put("AuthenticationToken", innerObjectDois);

            CertificateLoader.reportSavedList(ctx);
            String strPasswordChange = HttpRequests.httpPostSimple(AppUtils.URL_OPERATION_RULES, jsonObject.toString());

            return new JSONObject(strPasswordChange);
        }
        catch (Exception e) {
            Log.e("DadosRegraOperacao", e.getMessage());
        }
        return null;
    }
}

/*
 * Holds one recent recharge's number, reference, date, value and operator as strings. It also
 * offers a static call that posts the saved configuration tokens to the recent recharges endpoint.
 * Unlike the helpers that wrap errors, loadRecentRecharges logs and rethrows the original
 * exception, keeping its type.
 */
package app.model2;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

public class RecentRecharge {
    private String number;
    private String reference;
    private String date;
    private String value;
    private String operator;

    public RecentRecharge(String number, String reference, String date, String value,
                          String operator){

        this.number= number;
        this.reference= reference;
        this.date= date;
        this.value= value;
        this.operator= operator;
    }
    public static JSONObject loadRecentRecharges(Context ctx) throws Exception {

        try {

            SessionManager session = new SessionManager(ctx);
            String token = session.getTokensMap().get("CfgToken");
            String accessToken = session.getTokensMap().get("CfgAccessToken");

            JSONObject jsonObject = new JSONObject();
            JSONObject innerObjectDois = new JSONObject();

            // A null token or access token makes org.json drop that key, so the body can go out
            // without it.
            innerObjectDois.put("Token", token);
            innerObjectDois.put("AccessToken", accessToken);
            jsonObject.put("AuthenticationToken", innerObjectDois);

            CertificateLoader.reportSavedList(ctx);
            String strPasswordChange = HttpRequests.httpPostSimple(AppUtils.URL_RECENT_RECHARGES, jsonObject.toString());

            return new JSONObject(strPasswordChange);
           }
        catch (Exception e){
            Log.e("RecargaRecentes", e.getMessage());
            throw e;
        }
    }

    public String getOperator() {
        return operator;
    }

    public String getReference() {
        return reference;
    }

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }
}

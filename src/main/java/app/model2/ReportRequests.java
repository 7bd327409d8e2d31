/*
 * Requests a period report and a period summary for the signed-in registration. Both methods build
 * the same body: the registration id, PartnerId 27, the start and end dates converted from
 * dd/MM/yyyy to yyyyMMdd, and the product code of OperationCode.LEADPAN. Each posts it with an
 * HTTP Basic key built from the session token and access token. The two differ only in endpoint,
 * and both rethrow any failure as a plain Exception with the original message.
 */
package app.model2;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import app.network.DateUtils;
import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.RequestManager;
import app.session.SessionManager;
import com.utils.AppUtils;

public class ReportRequests {


    public static JSONObject fetchPeriodReport(Context context, String startDate, String endDate) throws Exception {
        try {

            JSONObject jsonObject = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            AuthCredentials credentials = sessionManager.getAuthToken();

            // Needs a registered user in the session. A null user throws here and is rethrown
            // below.
            jsonObject.put("CadastroId", SessionManager.getCadastroUsuario().getRegistrationId() );
            jsonObject.put("PartnerId", 27);
            // Input must follow dd/MM/yyyy. For example, day 05 and month 03 become the four-digit
            // year followed by 0305.
            jsonObject.put("StartDate",
                    DateUtils.convertDateFormat(startDate, "dd/MM/yyyy", "yyyyMMdd"));
            jsonObject.put("EndDate",
                    DateUtils.convertDateFormat(endDate, "dd/MM/yyyy", "yyyyMMdd"));
            jsonObject.put("ProdutoId",
                    RequestManager.OperationCode.LEADPAN.getCode());



            String jsonInString = jsonObject.toString();

            CertificateLoader.reportSavedList(context);
            // Base64.DEFAULT ends the encoded token:accessToken with a line break, and replace
            // removes it so the Basic value stays on one line.
            String response = HttpRequests.httpPostWithKey(
                                                            AppUtils.URL_PERIOD_REPORT,
                                                            jsonInString,
                                                            "Basic " + Base64.encodeToString((credentials.getToken()+":"+credentials.getAccessToken()).getBytes("ISO-8859-1"), Base64.DEFAULT).replace("\n", ""));
                return new JSONObject(response);
        } catch (Exception e) {

            // Only the message survives; the exception type and cause are dropped.
            throw new Exception(e.getMessage());
        }
    }


    public static JSONObject fetchPeriodSummary(Context context, String startDate, String endDate) throws Exception {
        try {

            JSONObject jsonObject = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            AuthCredentials credentials = sessionManager.getAuthToken();


            jsonObject.put("CadastroId", SessionManager.getCadastroUsuario().getRegistrationId());
            jsonObject.put("PartnerId", 27);

            // Converted the same way as in fetchPeriodReport, so the same input dates give both
            // requests identical bounds.
            jsonObject.put("StartDate",
                    DateUtils.convertDateFormat(startDate, "dd/MM/yyyy", "yyyyMMdd"));

            jsonObject.put("EndDate",
                    DateUtils.convertDateFormat(endDate, "dd/MM/yyyy", "yyyyMMdd"));

            jsonObject.put("ProdutoId",
                    RequestManager.OperationCode.LEADPAN.getCode());

            String jsonInString = jsonObject.toString();

            CertificateLoader.reportSavedList(context);
            String response = HttpRequests.httpPostWithKey(
                    AppUtils.URL_PERIOD_SUMMARY,
                    jsonInString, "Basic " +
                            Base64.encodeToString(
                                    (credentials.getToken()+":"+
                                            credentials.getAccessToken()).getBytes("ISO-8859-1"), Base64.DEFAULT)
                                    .replace("\n", ""));
            return new JSONObject(response);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
}

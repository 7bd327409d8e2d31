/*
 * Builds authenticated POST requests for bonus and summarized statements and returns the server's
 * JSON reply. The three fetchBonusTotal overloads narrow down to requestBonusTotal, using 0 for a
 * month or year to mean not specified, while requestSummarizedStatement always sends both. Every
 * request reads the two session tokens through a new SessionManager, wraps them as
 * AuthenticationToken, calls CertificateLoader.reportSavedList and then posts through
 * HttpRequests.httpPostSimple. Any exception is logged and turned into a null result, so callers
 * must check for null.
 */
package app.model2;

import android.content.Context;

import org.json.JSONObject;

import app.session.SessionManager;
import app.session.CertificateLoader;
import app.network.HttpRequests;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

public class BonusStatement {
    public static JSONObject fetchBonusTotal(Context context) {
        // Passes 0 as the year, and fetchBonusTotalForYear forwards it with month 0, so neither
        // Mes nor Ano is sent.
        return fetchBonusTotalForYear(context, 0);
    }

    public static JSONObject fetchBonusTotalForYear(Context context, int year) {
        return fetchBonusTotalForPeriod(context, 0, year);
    }

    public static JSONObject fetchBonusTotalForPeriod(Context context, int month, int year) {
        return requestBonusTotal(context, month, year, false);
    }

    /**
     * Month and year are optional filters: a zero skips its key, so month 0 with a nonzero year
     * sends only Ano. IndDetalhar is sent on every call, even when it is false.
     */
    public static JSONObject requestBonusTotal(Context context, int month, int year, boolean includeDetails) {
        try {
            JSONObject responseJson;
            SessionManager sessionManager = new SessionManager(context);
            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            JSONObject authObject = new JSONObject();
            authObject.put("Token", token);
            authObject.put("AccessToken", accessToken);
            JSONObject body = new JSONObject();
            body.put("AuthenticationToken", authObject);

            if (month != 0) {
                body.put("Mes", month);
            }

            if (year != 0) {
                body.put("Ano", year);
            }

            body.put("IndDetalhar", includeDetails);

            CertificateLoader.reportSavedList(context);

            String httpResponseString = HttpRequests.httpPostSimple(AppUtils.bonusTotalStatementUrl, body.toString());
            // A body that is not a JSON object makes this constructor throw, which ends in the
            // null return below.
            responseJson = new JSONObject(httpResponseString);
            return responseJson;
        } catch (Exception error) {
            CrashlyticsLogger.logExceptionWithMessage(error, "ExtratoSumarizadoGetExtratoUsuarioBonusTotal: ");
            return null;
        }
    }

    public static JSONObject requestSummarizedStatement(Context context, int month, int year) {
        try {
            JSONObject responseJson;
            SessionManager sessionManager = new SessionManager(context);
            String token = sessionManager.getTokensMap().get("CfgToken");
            String accessToken = sessionManager.getTokensMap().get("CfgAccessToken");
            JSONObject authObject = new JSONObject();
            authObject.put("Token", token);
            authObject.put("AccessToken", accessToken);
            JSONObject body = new JSONObject();
            body.put("AuthenticationToken", authObject);
            // Unlike requestBonusTotal, month and year are put here even when they are zero.
            body.put("Mes", month);
            body.put("Ano", year);

            CertificateLoader.reportSavedList(context);

            String httpResponseString = HttpRequests.httpPostSimple(AppUtils.summarizedStatementUrl, body.toString());
            responseJson = new JSONObject(httpResponseString);
            return responseJson;
        } catch (Exception error) {
            CrashlyticsLogger.logExceptionWithMessage(error, "ExtratoSumarizadoGetExtratoUsuarioSumarizado: ");
            return null;
        }
    }
}

/*
 * Builds and posts JSON requests to submit a payment, request a quote and fetch account data, each
 * after CertificateLoader.reportSavedList. Field names come from StringDecoder.decode by numeric
 * index. The secret enters a body only as DesEncryptor output. submitPayment also embeds the
 * session, device and referral block from buildRequestData and saves two fields of the reply
 * through SessionManager. On failure, submitPayment rethrows, while the other three methods return
 * null.
 */
package app.model2;

import android.content.Context;

import org.json.JSONObject;

import app.network.DesEncryptor;
import app.network.HttpRequests;
import app.network.TokenEncoder;
import app.session.CertificateLoader;
import app.session.SessionManager;
import app.strings.StringDecoder;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import javax.net.ssl.SSLPeerUnverifiedException;

public class PaymentApi {

    static {
        // Runs once when the class is first initialized, before any method here. The decoded value
        // is discarded.
        StringDecoder.decode(1990);
    }


    public static JSONObject submitPayment(Context ctx,
                                           String brcode,
                                           String secret,
                                           String tokenApi) throws Exception {
        try {

            JSONObject jsonObject = new JSONObject();

            DesEncryptor encryption =
                    new DesEncryptor
                            (StringDecoder.decode(1964), StringDecoder.decode(1965), secret, 1);

            jsonObject.put(StringDecoder.decode(1966), brcode);
            jsonObject.put(StringDecoder.decode(1967), encryption.encrypt() );
            jsonObject.put(StringDecoder.decode(1968), tokenApi);
            jsonObject.put(StringDecoder.decode(1969), 2);
            jsonObject.put(StringDecoder.decode(1970), true);
            // tokenApi also serves as the origin passed to DeviceInfo.create. If buildRequestData
            // returns null, org.json drops this key instead of sending null.
            jsonObject.put(StringDecoder.decode(1971), buildRequestData(ctx, tokenApi));
            jsonObject.put(StringDecoder.decode(1972), 2);
            jsonObject.put(StringDecoder.decode(1973), AppUtils.buildClientInfo(true));

            CertificateLoader.reportSavedList(ctx);
            String txPayment = HttpRequests.httpPostSimple(AppUtils.URL_SUBMIT_PAYMENT, jsonObject.toString());

            JSONObject result = new JSONObject(txPayment);
            SessionManager session = new SessionManager(ctx);
            // getString throws when either field is missing. A reply without them therefore makes
            // the call fail even after the post itself has returned.
            session.salvarTokens(result.getString(StringDecoder.decode(1974)), result.getString(StringDecoder.decode(1975)));

            return result;
        }
        catch (Exception e) {
            // Logs first, then rethrows a plain Exception that holds only the message, so callers
            // lose the original type and cause.
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(1976));
            throw new Exception(e.getMessage());
        }
    }

    public static JSONObject requestQuote(Context ctx,
                                          String brcode,
                                          String secret) {

        try {

            JSONObject jsonObject = new JSONObject();
            DesEncryptor encryption = new DesEncryptor(StringDecoder.decode(1977), StringDecoder.decode(1978), secret, 1);

            jsonObject.put(StringDecoder.decode(1979), brcode);
            jsonObject.put(StringDecoder.decode(1980), encryption.encrypt());
            jsonObject.put(StringDecoder.decode(1981), true);

            CertificateLoader.reportSavedList(ctx);
            String strLancamento = HttpRequests.httpPostSimple(AppUtils.URL_REQUEST_QUOTE, jsonObject.toString());

           return new JSONObject(strLancamento);
          }
        catch (Exception e){
            // Any failure, including an unparsable reply, is logged, and the method returns null.
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(1982));
        }
        return null;
    }

    public static JSONObject fetchAccountData(Context ctx, String token) {
        try {

            SessionManager session = new SessionManager(ctx);

            // A missing map entry gives null, and org.json then leaves that key out of the inner
            // object.
            String tok = session.getTokensMap().get(StringDecoder.decode(1983));
            String accessToken = session.getTokensMap().get(StringDecoder.decode(1984));

            JSONObject jsonObject = new JSONObject();
            TokenEncoder tokenEncoder = new TokenEncoder(AppUtils.TOKEN_KEY, AppUtils.TOKEN_SECRET, token);

            JSONObject innerObjectDois = new JSONObject();
            innerObjectDois.put(StringDecoder.decode(1985), tok);
            innerObjectDois.put(StringDecoder.decode(1986), accessToken);
            jsonObject.put(StringDecoder.decode(1987), innerObjectDois);
            // The encoded value, built from AppUtils.TOKEN_KEY, AppUtils.TOKEN_SECRET and the
            // caller's token, goes beside the session tokens.
            jsonObject.put(StringDecoder.decode(1988), tokenEncoder.encode() );

            CertificateLoader.reportSavedList(ctx);
            String strLancamento = HttpRequests.httpPostSimple(AppUtils.URL_ACCOUNT_DATA, jsonObject.toString());
            return new JSONObject(strLancamento);
        }
        catch (Exception e) {
            // The callers never see the exception, so a certificate mismatch is handled here.
            if (e instanceof SSLPeerUnverifiedException) {
                // The refresh does not retry the request, so this call still logs and returns
                // null.
                CertificateLoader.create(ctx).refresh();
            }
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(1989));
        }
        return null;
    }

    public static JSONObject buildRequestData(Context context, String origem) {
        JSONObject jsonPostData = null;
        try {

            // SessionManager gets the application context, while DeviceInfo and UtmTracker receive
            // the context as passed.
            SessionManager session = new SessionManager(context.getApplicationContext());

            RequestBuilder builder = new RequestBuilder();
            builder.setAuth(session.getAuthToken());
            builder.setDevice(DeviceInfo.create(origem, context));
            builder.setReferral(UtmTracker.create(context));

            // Combines the auth token, device data and referral data. A throw from any earlier
            // step skips toJson entirely.
            jsonPostData = builder.toJson();
        }
        catch (Exception e) {
            // on failure the request data stays null
        }

        return jsonPostData;

    }
}

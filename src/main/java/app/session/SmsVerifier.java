/*
 * Checks an SMS code with a server. It builds a JSON body holding the phone number, the code's
 * generation date, the code itself, a device summary and the IP address. It posts that body to a
 * fixed URL and parses the reply as JSON. A single shared instance keeps the first Context it was
 * given and a device description built from it.
 */
package app.session;

import android.content.Context;

import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.network.HttpRequests;
import com.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsVerifier {
    private static SmsVerifier instance;

    private Context context;
    RequestBuilder deviceInfo;

    private SmsVerifier(Context context) {
        this.context = context;
        new SessionManager(context).getAuthToken();

        deviceInfo = new RequestBuilder();
        deviceInfo.setDevice(DeviceInfo.create(null, context));
    }

    /**
     * Only the first caller's Context is kept; contexts passed later are ignored.
     */
    public static SmsVerifier getInstance(Context context) {
        if (instance==null) {
            instance = new SmsVerifier(context);
        }
        return instance;
    }

    public JSONObject verifySmsCode(String senhaSMS, String telefone, String dataGeracaoSenha) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("Telefone", telefone);
        request.put("DataGeracaoSenha", dataGeracaoSenha);
        request.put("SenhaSMS", senhaSMS);
        request.put("AparelhoCadastro", deviceInfo.toDeviceSummaryJson());
        String IP = AppUtils.getIpAddress(true);
        request.put("EnderecoIp", IP);
        CertificateLoader.reportSavedList(context);

        // A reply that is not a JSON object makes the JSONObject constructor throw JSONException
        // to the caller.
        final String gcmId = HttpRequests.httpPostSimple(AppUtils.SMS_VALIDATION_URL, request.toString());
        return new JSONObject(gcmId);
    }
}

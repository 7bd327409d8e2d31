/*
 * Posts a product query to the consignado endpoint for the signed-in registration and returns the
 * parsed JSON reply. The registration id comes from SessionManager's static user, the credentials
 * come from a SessionManager instance, and CertificateLoader.reportSavedList runs before the post.
 */
package app.model2;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;
import com.utils.AppUtils;

public class ConsignadoRequests {


    public static JSONObject fetchConsignadoProduct(Context context) throws Exception {
        try {

            JSONObject jsonResponse = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            AuthCredentials credentials = sessionManager.getAuthToken();


            // Requires a registered user in the session. A null user throws here and is rethrown
            // below.
            jsonObject.put("CadastroId", SessionManager.getCadastroUsuario().getRegistrationId() );
            jsonObject.put("PartnerId", 27);
            jsonObject.put("Product", "consignado");


            String jsonInString = jsonObject.toString();

            CertificateLoader.reportSavedList(context);
            // The key is an HTTP Basic value of token:accessToken. For example, token 12 and
            // access token ab give "Basic MTI6YWI=". Base64.DEFAULT ends the output with a line
            // break, and replace strips it so the value stays on one line.
            String response = HttpRequests.httpPostWithKey(
                    AppUtils.URL_CONSIGNADO_PRODUCT,
                    jsonInString,
                    "Basic " + Base64.encodeToString((credentials.getToken()+":"+credentials.getAccessToken()).getBytes("ISO-8859-1"), Base64.DEFAULT).replace("\n", ""));
            return new JSONObject(response);
        } catch (Exception e) {

            // Any failure leaves as a plain Exception that carries only the original message.
            throw new Exception(e.getMessage());
        }
    }
}

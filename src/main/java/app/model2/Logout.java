package app.model2;

import android.content.Context;
import android.util.Log;

import com.utils.AppUtils;
import com.utils.ImageLoader;

import app.network.HttpRequests;
import app.session.CertificateLoader;
import app.session.SessionManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Logout {
    /**
     * Sends the logout request, then clears the image caches and the local session. A failure of
     * the request, including a network failure, is logged and the caches and the session are
     * still cleared.
     */
    public static void logout(Context context) {
        try {
            JSONObject oAuth = new JSONObject();
            JSONObject json = new JSONObject();
            SessionManager sessionManager = new SessionManager(context);
            try {
                HashMap<String, String> user = sessionManager.getTokensMap();
                oAuth.put("Token", Integer.parseInt(user.get("CfgToken")));
                oAuth.put("AccessToken", user.get("CfgAccessToken"));
                json.put("AuthenticationToken", oAuth);

                /* Send logout request to server */
                CertificateLoader.reportSavedList(context);
                HttpRequests.httpPostSimple(AppUtils.URL_LOGOUT, json.toString());
            } catch (Exception e) {
                Log.e("Logout", "Logout request failed", e);
            }

            //Clear cached images
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            /* Clear the session */
            sessionManager.logout();
        } catch (Exception e) {
            Log.e("Logout", e.getMessage());
        }
    }
}

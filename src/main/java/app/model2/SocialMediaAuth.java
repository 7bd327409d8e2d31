/*
 * Holds the id, token and secret of a social network login. It also offers a static call that
 * posts OAuth credentials to the social media URL and returns the reply parsed as JSON.
 */
package app.model2;

import android.content.Context;
import android.util.Log;

import app.network.HttpRequests;
import app.session.CertificateLoader;

import com.utils.AppUtils;

import org.json.JSONObject;

/**
 * Fornece as propriedades de uma autenticação de rede social.
 */
public class SocialMediaAuth {

    private final String id;
    private final String token;
    private final String secret;

    public SocialMediaAuth(int type, String id, String token, String secret) {
        this.id = id;
        this.token = token;
        this.secret = secret;
    }

    public static JSONObject requestSocialMedia(Context context, String oAuthId, String accessToken) throws Exception {

        try {
            final String url = AppUtils.SOCIAL_MEDIA_URL;

            JSONObject oAuth = new JSONObject();
            JSONObject jObj = new JSONObject();

            // oAuthId must be an integer string, since parseInt throws otherwise. That error, like
            // any other here, is logged under the MidiaSocial tag and rethrown as a plain
            // Exception with only its message.
            oAuth.put("Token", Integer.parseInt(oAuthId));
            oAuth.put("AccessToken", accessToken);

            jObj.put("OAuth", oAuth);

            CertificateLoader.reportSavedList(context);
            String result = HttpRequests.httpPostSimple(url, jObj.toString());

            return new JSONObject(result);
        } catch (Exception e) {
            Log.e("MidiaSocial", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Static factory that forwards its arguments unchanged to the constructor.
     */
    public static SocialMediaAuth create(int type, String id, String token, String secret) {
        return new SocialMediaAuth(type, id, token, secret);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}

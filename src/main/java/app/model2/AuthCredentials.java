/*
 * Holds a token and an access token and renders them as a JSON object with the keys Token and
 * AccessToken, the same shape SubscriptionSubscriber builds under AuthenticationToken; the
 * constructor and create both go through setCredentials, and neither value is checked.
 */
package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCredentials {
    private String token = null;
    private String accessToken = null;

    public AuthCredentials( String token, String accessToken) {
        setCredentials( token, accessToken);
    }

    private void setCredentials( String token, String accessToken) {
        this.token = token;
        this.accessToken = accessToken;
    }

    public static AuthCredentials create(String token, String accessToken){
        return new AuthCredentials( token, accessToken);
    }

    public String getAccessToken() {
        return accessToken;
    }
    public String getToken() {
        return token;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject authCredentials = new JSONObject();

        // org.json's put removes the key when the value is null, so a null token gives an object
        // without Token, and likewise for AccessToken.
        authCredentials.put("Token", token);
        authCredentials.put("AccessToken",accessToken);
        return  authCredentials;
    }




}

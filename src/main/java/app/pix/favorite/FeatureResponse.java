/*
 * Models a service reply with a status, message, error id and list of features, mapped from
 * Portuguese JSON names by Gson.
 */
package app.pix.favorite;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;

import i.l.feature.Feature;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

public class FeatureResponse {
    @SerializedName("Status")
    private int status;

    @SerializedName("Mensagem")
    private String message;

    @SerializedName("ErroId")
    private int errorId;

    @SerializedName("Funcionalidades")
    private ArrayList<Feature> features;

    public FeatureResponse response;

    public FeatureResponse() {}

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    /**
     * Parses the JSON text into a separate instance stored in response and leaves this object's
     * own fields unset; if parsing fails, the error is logged and response stays null.
     */
    public FeatureResponse(JSONObject response) {
        try {
            Type objCalc = new TypeToken<FeatureResponse>() {}.getType();
            this.response = (FeatureResponse) AppUtils.fromJson(response.toString(), objCalc);
        }catch (Exception ex) {
            Log.e("RespostaFuncionalidadeDTO", ex.getMessage());
        }
    }
}

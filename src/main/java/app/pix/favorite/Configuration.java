/*
 * Turns a JSON response into a string-to-string map of settings. Each element of the
 * "Configuracoes" array is read as a "chave"/"valor" pair, and getSettings returns the map.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Configuration implements Parcelable {
    HashMap<String, String> settings;

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel source) {
            return new Configuration(source);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

    public HashMap<String, String> getSettings() {
        return settings;
    }

    public Configuration(Parcel in) {}

    /**
     * A null response, or a missing or null "Configuracoes" entry, leaves the map empty rather
     * than null.
     */
    public Configuration (JSONObject response) {
        settings = new HashMap<>();

        try {
            if (response != null) {
                if (!response.isNull("Configuracoes")) {
                    JSONArray jsonArray = response.getJSONArray("Configuracoes");
                    // A key seen twice keeps the later value, so
                    // [{chave:a,valor:1},{chave:a,valor:2}] gives a=2. If an element lacks either
                    // key, the exception is logged and the entries read before it stay in the map.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        settings.put(jsonArray.getJSONObject(i).getString("chave"),
                                jsonArray.getJSONObject(i).getString("valor"));
                    }
                }
            }
        } catch (Exception e){
            Log.e("Configuracao", "Configuracao: ", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

/*
 * Builds the body of a feature request: auth credentials, optional device info, and the feature,
 * group and product ids. toJson writes the body out by hand under the same keys as the
 * @SerializedName annotations, with the device in its legacy form. Only the three ids travel
 * through the parcel.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.AuthCredentials;
import app.model2.DeviceInfo;

public class ServiceRequest extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<ServiceRequest> CREATOR = new Parcelable.Creator<ServiceRequest>() {
        @Override
        public ServiceRequest createFromParcel(Parcel source) {
            return new ServiceRequest(source);
        }

        @Override
        public ServiceRequest[] newArray(int size) {
            return new ServiceRequest[size];
        }
    };
    @SerializedName("FuncionalidadeId")
    private Integer featureId;
    @SerializedName("GrupoId")
    private Integer groupId;
    @SerializedName("ProdutoId")
    private Integer productId;
    @SerializedName("oAuth")
    private AuthCredentials authData;
    @SerializedName("aparelho")
    private DeviceInfo device;

    public ServiceRequest() {

    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public void setAuthData(AuthCredentials authData) {
        this.authData = authData;
    }

    /**
     * authData must be set through setAuthData first, because its toJson is called without a null
     * check. A null device only leaves out "aparelho".
     */
    public JSONObject toJson () throws JSONException {
        JSONObject json = new JSONObject();
        json.put("oAuth", authData.toJson());
        if (device != null) {
            json.put("aparelho", device.toLegacyJson());
        }
        // With Android's JSONObject, putting a null value removes the key, so an id that was never
        // set is left out instead of being written as null.
        json.put("FuncionalidadeId", featureId);
        json.put("GrupoId", groupId);
        json.put("ProdutoId", productId);

        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags each boxed Integer with its type, so a null id goes through as null and
        // readValue returns null rather than 0.
        dest.writeValue(this.featureId);
        dest.writeValue(this.groupId);
        dest.writeValue(this.productId);
    }

    protected ServiceRequest(Parcel in) {
        super(in);
        this.featureId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.groupId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.productId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

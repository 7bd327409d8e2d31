/*
 * Holds a customer's contact and identity fields, which Gson fills from the Portuguese keys in the
 * SerializedName annotations. toJson turns them back into a request body under those same keys but
 * skips empty values. The Parcel constructor and writeToParcel carry all seven fields in one
 * shared order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerData implements Parcelable {

    @SerializedName("nome")
    private String name;
    @SerializedName("documento")
    private String document;
    @SerializedName("email")
    private String email;
    @SerializedName("numeroTelefone")
    private String phone;
    @SerializedName("genero")
    private String gender;
    @SerializedName("dataNascimento")
    private String birthDate;
    @SerializedName("tipoDocumentoId")
    private int documentTypeId;

    /**
     * Reads in the order writeToParcel writes: name, document, email, phone, gender, birth date,
     * then the int documentTypeId.
     */
    protected CustomerData(Parcel in) {

        name = in.readString();
        document = in.readString();
        email = in.readString();
        phone = in.readString();
        gender = in.readString();
        birthDate = in.readString();
        documentTypeId = in.readInt();

    }

    public static final Creator<CustomerData> CREATOR = new Creator<CustomerData>() {
        @Override
        public CustomerData createFromParcel(Parcel in) {
            return new CustomerData(in);
        }

        @Override
        public CustomerData[] newArray(int size) {
            return new CustomerData[size];
        }
    };

    public CustomerData() { }

    /**
     * Sets only the phone. toJson on such an object yields a single numeroTelefone entry, since
     * every other string is null and documentTypeId is 0.
     */
    public CustomerData(String phone) {
        this.phone = phone;
    }

    /**
     * The result is an empty object when no field is filled; the JSONException can only come from
     * put.
     */
    public JSONObject toJson() throws JSONException {

        JSONObject customerJson = new JSONObject();

        // Only filled fields are sent
        if (!TextUtils.isEmpty(this.name)) {
            customerJson.put("nome", this.name);
        }

        if (!TextUtils.isEmpty(this.document)) {
            customerJson.put("documento", this.document);
        }

        if (!TextUtils.isEmpty(this.email)) {
            customerJson.put("email", this.email);
        }

        if (!TextUtils.isEmpty(this.phone)) {
            customerJson.put("numeroTelefone", this.phone);
        }

        if (!TextUtils.isEmpty(this.gender)) {
            customerJson.put("genero", this.gender);
        }

        if (!TextUtils.isEmpty(this.birthDate)) {
            customerJson.put("dataNascimento", this.birthDate);
        }

        // A documentTypeId of 0 (the int default) or any negative value is treated as unset and
        // left out.
        if (this.documentTypeId > 0) {
            customerJson.put("tipoDocumentoId", this.documentTypeId);
        }

        return customerJson;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(document);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(gender);
        dest.writeString(birthDate);
        dest.writeInt(documentTypeId);

    }

}

/*
 * Describes a terms-of-use document by its path, id, inclusion date and validity dates, mapped
 * from JSON by Gson and parcelled field by field. The JSON constructor stores its parsed result in
 * a nested instance instead of in its own fields.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.utils.AppUtils;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class TermsOfUse implements Parcelable {
    @SerializedName("pathTermoDeUso")
    private String termsPath;

    @SerializedName("termoDeUsoId")
    private int termsId;

    @SerializedName("dataInclusao")
    private String inclusionDate;

    @SerializedName("dataInicioVigencia")
    private String startDate;

    @SerializedName("dataFinalVigencia")
    private String endDate;

    public TermsOfUse response;

    /**
     * Reads the fields in the order writeToParcel writes them: path, id, then the three date
     * strings; response is not part of the parcel and stays null.
     */
    public TermsOfUse(Parcel in) {
        termsPath = in.readString();
        termsId = in.readInt();
        inclusionDate = in.readString();
        startDate = in.readString();
        endDate = in.readString();
    }

    public static final Creator<TermsOfUse> CREATOR = new Creator<TermsOfUse>() {
        @Override
        public TermsOfUse createFromParcel(Parcel in) {
            return new TermsOfUse(in);
        }

        @Override
        public TermsOfUse[] newArray(int size) {
            return new TermsOfUse[size];
        }
    };

    public String getTermsPath() {
        return this.termsPath;
    }

    public int getTermsId() {
        return this.termsId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(termsPath);
        parcel.writeInt(termsId);
        parcel.writeString(inclusionDate);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
    }

    /**
     * Any parse failure is swallowed silently, so callers can only detect it by response being
     * null; this outer object's own fields stay unset whether or not parsing succeeds.
     */
    public TermsOfUse(JSONObject response) {
        try {
            Type objCalc = new TypeToken<TermsOfUse>() {}.getType();
            this.response = (TermsOfUse) AppUtils.fromJson(response.toString(), objCalc);
        } catch (Exception e) {}
    }
}

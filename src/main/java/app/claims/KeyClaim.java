/*
 * Describes a claim on a key by its value, key type and claim type, all strings mapped by Gson and
 * parcelled in that order after the base-class data.
 */
package app.claims;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import i.l.feature.request.BaseParcel;

public class KeyClaim extends BaseParcel implements Parcelable {
    @SerializedName("key")
    private String key;

    @SerializedName("keyType")
    private String keyType;

    @SerializedName("claimType")
    private String claimType;

    public KeyClaim() {}

    public String getClaimType() {return this.claimType;}

    public String getKey() {return this.key;}

    public String getKeyType() {return this.keyType;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings follow the base part in the order key, keyType, claimType, and the
        // Parcel constructor reads them back in that order; a new field must be appended to both
        // methods.
        super.writeToParcel(dest, flags);
        dest.writeString(this.key);
        dest.writeString(this.keyType);
        dest.writeString(this.claimType);
    }

    public KeyClaim(String key, String keyType, String claimType){
        this.key = key;
        this.keyType = keyType;
        this.claimType = claimType;
    }

    protected KeyClaim(Parcel in) {
        super(in);
        this.key = in.readString();
        this.keyType = in.readString();
        this.claimType = in.readString();
    }

    /**
     * Android uses this creator to unparcel, and createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<KeyClaim> CREATOR = new Creator<KeyClaim>() {
        @Override
        public KeyClaim createFromParcel(Parcel in) {
            return new KeyClaim(in);
        }
        @Override
        public KeyClaim[] newArray(int size) {
            return new KeyClaim[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

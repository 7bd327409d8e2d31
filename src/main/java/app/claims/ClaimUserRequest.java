/*
 * Holds a claim request body with the same four serialized fields and the same Parcel layout as a
 * claim record. Its three-argument constructor fixes the reason instead of taking it, and the
 * Parcel data is the base-class part followed by claimId, key, reason and claimDate.
 */
package app.claims;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import i.l.feature.request.BaseParcel;

public class ClaimUserRequest extends BaseParcel implements Parcelable {
    @SerializedName("claimId")
    private String claimId;

    @SerializedName("key")
    private String key;

    @SerializedName("reason")
    private String reason;

    @SerializedName("claimDate")
    private String claimDate;

    public String getClaimDate() {return this.claimDate;}

    public String getClaimId() {return this.claimId;}

    public String getKey() {return this.key;}

    public String getReason() {return this.reason;}

    public ClaimUserRequest(){}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.claimId);
        dest.writeString(this.key);
        dest.writeString(this.reason);
        dest.writeString(this.claimDate);
    }

    /**
     * The reason is always set to the constant USER_REQUESTED here, so callers of this constructor
     * cannot choose it; the no-argument constructor leaves all four fields null until Gson fills
     * them.
     */
    public ClaimUserRequest(String claimId, String key, String claimDate){
        this.claimId = claimId;
        this.key = key;
        this.reason = "USER_REQUESTED";
        this.claimDate = claimDate;
    }

    protected ClaimUserRequest(Parcel in) {
        // Reads the fields in the same order that writeToParcel writes them, with the base part
        // first.
        super(in);
        this.claimId = in.readString();
        this.key = in.readString();
        this.reason = in.readString();
        this.claimDate = in.readString();
    }

    public static final Creator<ClaimUserRequest> CREATOR = new Creator<ClaimUserRequest>() {
        @Override
        public ClaimUserRequest createFromParcel(Parcel in) {
            return new ClaimUserRequest(in);
        }

        @Override
        public ClaimUserRequest[] newArray(int size) {
            return new ClaimUserRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

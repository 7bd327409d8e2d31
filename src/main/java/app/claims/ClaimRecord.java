/*
 * Carries one claim record (id, key, reason and date, all strings) that Gson fills by the
 * serialized names and that can pass between Android components as a Parcelable. Writing and
 * reading share one fixed order: the base-class data first, then claimId, key, reason and
 * claimDate.
 */
package app.claims;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import i.l.feature.request.BaseParcel;

public class ClaimRecord extends BaseParcel implements Parcelable {
    @SerializedName("claimId")
    private String claimId;

    @SerializedName("key")
    private String key;

    @SerializedName("reason")
    private String reason;

    @SerializedName("claimDate")
    private String claimDate;

    public ClaimRecord() {}

    public String getClaimDate() {return this.claimDate;}

    public String getClaimId() {return this.claimId;}

    public String getKey() {return this.key;}

    public String getReason() {return this.reason;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, so the Parcel constructor must call super(in) before it
        // reads these four strings; reordering either side shifts every field.
        super.writeToParcel(dest, flags);
        dest.writeString(this.claimId);
        dest.writeString(this.key);
        dest.writeString(this.reason);
        dest.writeString(this.claimDate);
    }

    public ClaimRecord(String claimId, String key, String reason, String claimDate){
        this.claimId = claimId;
        this.key = key;
        this.reason = reason;
        this.claimDate = claimDate;
    }

    protected ClaimRecord(Parcel in) {
        super(in);
        this.claimId = in.readString();
        this.key = in.readString();
        this.reason = in.readString();
        this.claimDate = in.readString();
    }

    /**
     * Android rebuilds instances through the protected Parcel constructor, and newArray only
     * allocates an array of nulls of the given size.
     */
    public static final Creator<ClaimRecord> CREATOR = new Creator<ClaimRecord>() {
        @Override
        public ClaimRecord createFromParcel(Parcel in) {
            return new ClaimRecord(in);
        }

        @Override
        public ClaimRecord[] newArray(int size) {
            return new ClaimRecord[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Holds one tracking step of a pending deposit. Gson fills it from the JSON keys named in the
 * annotations, and it travels between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must read and write the seven fields in the same order and with the same
 * types.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DepositTracking implements Parcelable {
    @SerializedName("trackingDepositoPendenteId")
    private int trackingId;
    @SerializedName("dataInclusao")
    private String inclusionDate;
    @SerializedName("observacao")
    private String observation;
    @SerializedName("faseTrackingDepositoPendenteId")
    private int phaseId;
    @SerializedName("descricao")
    private String description;
    @SerializedName("statusTrackingDepositoPendenteId")
    private int statusId;
    @SerializedName("statusTrackingDepositoPendente")
    private String statusName;

    /**
     * Reads back in the exact order writeToParcel wrote: int, string, string, int, string, int,
     * string. Adding a field means changing both places in step.
     */
    protected DepositTracking(Parcel in) {
        this.trackingId = in.readInt();
        this.inclusionDate = in.readString();
        this.observation = in.readString();
        this.phaseId = in.readInt();
        this.description = in.readString();
        this.statusId = in.readInt();
        this.statusName = in.readString();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<DepositTracking> CREATOR = new Creator<DepositTracking>() {
        @Override
        public DepositTracking createFromParcel(Parcel in) {
            return new DepositTracking(in);
        }

        @Override
        public DepositTracking[] newArray(int size) {
            return new DepositTracking[size];
        }
    };

    public String getInclusionDate() {
        return inclusionDate;
    }

    public String getDescription() {
        return description;
    }

    public String getObservation() {
        return observation;
    }

    public int getStatusId() {
        return statusId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.trackingId);
        dest.writeString(this.inclusionDate);
        dest.writeString(this.observation);
        dest.writeInt(this.phaseId);
        dest.writeString(this.description);
        dest.writeInt(this.statusId);
        dest.writeString(this.statusName);
    }
}

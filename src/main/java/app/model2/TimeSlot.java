/*
 * Holds a time slot: an id, a description, start and end times and an active flag, all but the id
 * as text. Gson fills it from Portuguese JSON keys, or code builds it with create or the
 * constructor; only the times and the flag have setters, so id and description stay as built. It
 * is passed between components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TimeSlot implements Parcelable {

    @SerializedName("descricao")
    private String description;


    @SerializedName("horarioFim")
    private String endTime;

    @SerializedName("horarioInicio")
    private String startTime;

    @SerializedName("id")
    private int id;

    /**
     * The active flag is a String, not a boolean, so whatever text the source sends is kept and
     * must be compared as text.
     */
    @SerializedName("indAtivo")
    private String active;

    /**
     * Arguments run id, description, start, end, active, unlike the field declarations where end
     * precedes start; Gson matches by key, so only callers depend on this order.
     */
    public static TimeSlot create(int id, String description, String startTime, String endTime, String active) {
        return new TimeSlot(id, description,startTime, endTime, active);
    }


    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }
    public int getId() {
        return id;
    }

    public String getActive() {
        return active;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setActive(String active) {
        this.active = active;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these five in the same order; changing one side alone
        // shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.description);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.active);
    }
    /**
     * Times are stored as given, with no parsing or check that start comes before end.
     */
    public TimeSlot(int id, String description, String startTime, String endTime, String active) {
        this.id = id;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
        this.active = active;

    }


    protected TimeSlot(Parcel in) {
        this.id = in.readInt();
        this.description = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.active = in.readString();
    }

    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel source) {
            return new TimeSlot(source);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
}

/*
 * Represents an opt-in entry with an id, short and long descriptions and an active flag. Gson
 * fills it from the SerializedName keys or it is built through create, and it is passed between
 * Android components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OptIn implements Parcelable {

    @SerializedName("optinId")
    private int optinId;

    @SerializedName("descricaoCurta")
    private String shortDescription;

    /**
     * longDescription has no getter and is reachable only through the Parcel.
     */
    @SerializedName("descricaoLonga")
    private String longDescription;

    /**
     * Kept as a String, so isActive returns the raw text rather than a boolean.
     */
    @SerializedName("ativo")
    private String active;

    public static final Creator<OptIn> CREATOR = new Creator<OptIn>() {
        @Override
        public OptIn createFromParcel(Parcel in) {
            return new OptIn(in);
        }

        @Override
        public OptIn[] newArray(int size) {
            return new OptIn[size];
        }
    };

    /**
     * Only forwards to the public constructor.
     */
    public static OptIn create(int optinId, String shortDescription, String longDescription, String active) {
        return new OptIn(optinId, shortDescription, longDescription, active);
    }

    public String isActive() {
        return active;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getOptinId() {
        return optinId;
    }

    public OptIn(int optinId, String shortDescription, String longDescription, String active) {
        this.optinId = optinId;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.active = active;
    }

    /**
     * Reads the id, the short description, the long description and then active, matching
     * writeToParcel.
     */
    protected OptIn(Parcel in) {
        optinId = in.readInt();
        shortDescription = in.readString();
        longDescription = in.readString();
        active = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(optinId);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(active);
    }
}

/*
 * Maps one bank institution from JSON, where the @SerializedName keys give the JSON field names,
 * and carries it between Android components as a Parcelable. Data comes in through the Gson
 * annotations with the no-argument constructor and setters, or through the Parcel constructor via
 * CREATOR. writeToParcel and that constructor must keep the same field order.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Mapping class for a bank institution
 */
public class BankInstitution implements Parcelable {

    /**
     * Rebuilds instances on the receiving side of a parcel by passing the parcel to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<BankInstitution> CREATOR = new Parcelable.Creator<BankInstitution>() {
        @Override
        public BankInstitution createFromParcel(Parcel source) {
            return new BankInstitution(source);
        }

        @Override
        public BankInstitution[] newArray(int size) {
            return new BankInstitution[size];
        }
    };
    @SerializedName("codigoInstituicao")
    private int code;
    @SerializedName("instituicaoISPBId")
    private int ispbId;
    @SerializedName("ispb")
    private String ispb;
    @SerializedName("nomeInstituicao")
    private String name;
    @SerializedName("pathImagemAPP")
    private String imagePath;
    @SerializedName("indAtivo")
    private boolean active;
    @SerializedName("indParticipaPix")
    private boolean pixParticipant;

    public BankInstitution() {

    }

    public int getCode() {
        return code;
    }

    public int getIspbId() {
        return ispbId;
    }

    public String getIspb() {
        return ispb;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIspbId(int ispbId) {
        this.ispbId = ispbId;
    }

    public void setIspb(String ispb) {
        this.ispb = ispb;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes ispbId before code, then the three strings and the two flags. The Parcel constructor
     * reads in exactly this order, so adding or moving a field needs the same change in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ispbId);
        dest.writeInt(this.code);
        dest.writeString(this.ispb);
        dest.writeString(this.name);
        dest.writeString(this.imagePath);
        // Each boolean goes out as one byte, 1 for true and 0 for false. The reader turns any
        // non-zero byte back into true, so a true active flag is written as 1 and read back as
        // true.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pixParticipant ? (byte) 1 : (byte) 0);
    }

    protected BankInstitution(Parcel in) {
        this.ispbId = in.readInt();
        this.code = in.readInt();
        this.ispb = in.readString();
        this.name = in.readString();
        this.imagePath = in.readString();
        this.active = in.readByte() != 0;
        this.pixParticipant = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

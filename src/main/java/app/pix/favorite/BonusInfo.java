/*
 * Maps a bonus description from JSON (a percentage and its formatted text, a fixed amount, an
 * applied amount and a message) and parcels it. Its only constructor reads from a Parcel, so every
 * other instance comes from the JSON mapping.
 */
package app.pix.favorite;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BonusInfo implements Parcelable {

    public static final Parcelable.Creator<BonusInfo> CREATOR = new Parcelable.Creator<BonusInfo>() {
        @Override
        public BonusInfo createFromParcel(Parcel source) {
            return new BonusInfo(source);
        }

        @Override
        public BonusInfo[] newArray(int size) {
            return new BonusInfo[size];
        }
    };
    @SerializedName("BonusPercentual")
    private double percentBonus;
    @SerializedName("BonusPercentualFormatado")
    private String formattedPercent;
    @SerializedName("BonusValorFixo")
    private double fixedBonus;
    @SerializedName("BonusAplicado")
    private double appliedBonus;
    @SerializedName("BonusMensagem")
    private String bonusMessage;

    /**
     * Must mirror writeToParcel: the percent, fixed and applied bonus first, then the message,
     * then the formatted percent. A mismatch would shift values into the wrong fields.
     */
    protected BonusInfo(Parcel in) {
        this.percentBonus = in.readDouble();
        this.fixedBonus = in.readDouble();
        this.appliedBonus = in.readDouble();
        this.bonusMessage = in.readString();
        this.formattedPercent = in.readString();
    }

    public double getAppliedBonus() {
        return appliedBonus;
    }

    public double getPercentBonus() {
        return percentBonus;
    }

    public String getFormattedPercent() {
        return formattedPercent;
    }

    public double getFixedBonus() {
        return fixedBonus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three doubles first and the two strings after them, with formattedPercent last
     * even though it is declared second. The Parcel constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.percentBonus);
        dest.writeDouble(this.fixedBonus);
        dest.writeDouble(this.appliedBonus);
        dest.writeString(this.bonusMessage);
        dest.writeString(this.formattedPercent);
    }
}

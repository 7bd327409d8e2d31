/*
 * Holds three draw texts of a capitalization prize as plain strings. Gson fills them from the keys
 * named in each @SerializedName, or the constructor or create factory sets them, and they are
 * parceled as three strings in one fixed order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryDraws implements Parcelable {

    @SerializedName("maisMenosPontos")
    private String lotteryPoints;

    @SerializedName("telesenaCompleta")
    private String fullLottery;

    @SerializedName("sorteioDiario")
    private String dailyDraw;

    /**
     * Reads the strings in the order writeToParcel writes them. All three are strings, so swapping
     * two lines would silently exchange their values.
     */
    protected LotteryDraws(Parcel in) {
        lotteryPoints = in.readString();
        fullLottery = in.readString();
        dailyDraw = in.readString();
    }

    public static final Creator<LotteryDraws> CREATOR = new Creator<LotteryDraws>() {
        @Override
        public LotteryDraws createFromParcel(Parcel in) {
            return new LotteryDraws(in);
        }

        @Override
        public LotteryDraws[] newArray(int size) {
            return new LotteryDraws[size];
        }
    };

    public static LotteryDraws create(String lotteryPoints, String fullLottery, String dailyDraw) {
        return new LotteryDraws(lotteryPoints, fullLottery, dailyDraw);
    }

    /**
     * Leaves all three strings null, for Gson or for callers that need an empty instance.
     */
    public LotteryDraws() {
    }

    public LotteryDraws(String lotteryPoints, String fullLottery, String dailyDraw) {
        this.lotteryPoints = lotteryPoints;
        this.fullLottery = fullLottery;
        this.dailyDraw = dailyDraw;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lotteryPoints);
        parcel.writeString(fullLottery);
        parcel.writeString(dailyDraw);
    }
}

package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Rates of one installment count inside a PaymentPlan, in percent.
 */
public class Installment2 implements Parcelable {

    @SerializedName("numeroParcela")
    private int number;
    @SerializedName("taxaIntermediacao")
    private double intermediationRate;
    @SerializedName("taxa")
    private double rate;
    @SerializedName("markup")
    private double markup;

    protected Installment2(Parcel in) {
        number = in.readInt();
        intermediationRate = in.readDouble();
        rate = in.readDouble();
        markup = in.readDouble();
    }

    public static final Creator<Installment2> CREATOR = new Creator<Installment2>() {
        @Override
        public Installment2 createFromParcel(Parcel in) {
            return new Installment2(in);
        }

        @Override
        public Installment2[] newArray(int size) {
            return new Installment2[size];
        }
    };

    public int getNumber() {
        return number;
    }

    public double getIntermediationRate() {
        return intermediationRate;
    }

    public double getRate() {
        return rate;
    }

    public double getMarkup() {
        return markup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeDouble(intermediationRate);
        dest.writeDouble(rate);
        dest.writeDouble(markup);
    }
}

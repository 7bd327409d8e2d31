package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Rates of one installment count inside a PaymentPlan, in percent.
 */
public class InstallmentRate implements Parcelable {

    @SerializedName("numeroParcela")
    private int number;
    @SerializedName("taxaIntermediacao")
    private double intermediationRate;
    @SerializedName("taxa")
    private double rate;
    @SerializedName("markup")
    private double markup;

    protected InstallmentRate(Parcel in) {
        number = in.readInt();
        intermediationRate = in.readDouble();
        rate = in.readDouble();
        markup = in.readDouble();
    }

    public static final Creator<InstallmentRate> CREATOR = new Creator<InstallmentRate>() {
        @Override
        public InstallmentRate createFromParcel(Parcel in) {
            return new InstallmentRate(in);
        }

        @Override
        public InstallmentRate[] newArray(int size) {
            return new InstallmentRate[size];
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

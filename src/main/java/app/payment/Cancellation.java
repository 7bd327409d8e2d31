/*
 * Records a cancellation with its reason, transaction id and original amount. The parcel form
 * holds only those three values. Nothing from Transaction is written or read, so a rebuilt
 * instance keeps the base defaults: type UNDEFINED and amount 0.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Cancellation extends Transaction implements Parcelable {
    @SerializedName("motivo")
    private String reason;
    @SerializedName("originalAmount")
    private double originalAmount;
    @SerializedName("transactionId")
    private int transactionId;

    /**
     * Runs the no-arg Transaction constructor implicitly, then reads reason, transactionId and
     * originalAmount in write order.
     */
    public Cancellation(Parcel in) {
        reason = in.readString();
        transactionId = in.readInt();
        originalAmount = in.readDouble();
    }

    public double getOriginalAmount() {
        return originalAmount;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setOriginalAmount(double originalAmount) {
        this.originalAmount = originalAmount;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reason);
        dest.writeInt(transactionId);
        dest.writeDouble(originalAmount);
    }

    public Cancellation(double amount, String description) {
        super(amount, description);
    }

    /**
     * There is no describeContents override, so the base version, which returns 0, applies.
     */
    public static final Creator<Cancellation> CREATOR = new Creator<Cancellation>() {
        @Override
        public Cancellation createFromParcel(Parcel in) {
            return new Cancellation(in);
        }

        @Override
        public Cancellation[] newArray(int size) {
            return new Cancellation[size];
        }
    };
}

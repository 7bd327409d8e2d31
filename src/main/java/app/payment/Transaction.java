/*
 * Serves as the base for the payment classes, holding an amount, a description, a product type, an
 * extra app.model2.Transaction and a PaymentOption source. Its writeToParcel and Parcel
 * constructor handle these five values in one order. Subclasses that call super first and then add
 * their own values keep that layout, while those that skip super write a different one. type
 * starts as UNDEFINED and is parceled by its enum name.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import app.model2.PaymentOption;
import app.session.RequestManager;
import app.strings.StringDecoder;

public class Transaction implements Parcelable {
    protected double amount;
    protected String description;
    /**
     * writeToParcel calls type.name(), so type must be non-null whenever the object is parceled.
     */
    protected RequestManager.ProductCode type = RequestManager.ProductCode.UNDEFINED;
    protected app.model2.Transaction extra;
    protected PaymentOption source;

    public Transaction() {}

    public PaymentOption getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    public RequestManager.ProductCode getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public app.model2.Transaction getExtra() {
        return extra;
    }

    public void setSource(PaymentOption source) {
        this.source = source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(RequestManager.ProductCode type) {
        this.type = type;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setExtra(app.model2.Transaction extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(description);
        // Stored by name instead of ordinal, and the read side rebuilds it with valueOf. Renaming
        // a ProductCode constant makes valueOf throw IllegalArgumentException for parcels that
        // hold the old name.
        dest.writeString(type.name());
        // Both may be null. writeParcelable records a null, and readParcelable returns null for
        // it.
        dest.writeParcelable(extra,flags);
        dest.writeParcelable(source,flags);
    }

    public Transaction(double amount) {
        this.amount = amount;
    }

    public Transaction(double amount, String description) {
        this.amount = amount;
        this.description = description;
    }

    /**
     * Reads in the same order as writeToParcel. Subclasses that add values must call this first.
     */
    protected Transaction(Parcel in) {
        amount = in.readDouble();
        description = in.readString();
        type = RequestManager.ProductCode.valueOf(in.readString());
        extra = in.readParcelable(app.model2.Transaction.class.getClassLoader());
        source = in.readParcelable(PaymentOption.class.getClassLoader());
    }

    static {
        // decoded values are not used here
        StringDecoder.decode(1991);
        StringDecoder.decode(1992);
    }

    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}

/*
 * Describes a reversal of an earlier transaction: its id and external id, an amount, a fee type
 * and metadata. Gson maps the fields to the JSON keys in @SerializedName, and parceling adds these
 * four values after the base Transaction fields.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.model2.FeeType;

public class Reversal extends Transaction implements Parcelable {
    @SerializedName("transacaoIdOriginal")
    private int originalTransactionId;
    @SerializedName("metadata")
    private String metadata;
    /**
     * originalExternalId has no getter, so it leaves the object only through Gson or the parcel.
     */
    @SerializedName("idExternoOriginal")
    private String originalExternalId;
    @SerializedName("tipoTaxaPagamento")
    private FeeType feeType;


    public String getMetadata() {
        return metadata;
    }

    public FeeType getFeeType() {
        return feeType;
    }

    public int getOriginalTransactionId() {
        return originalTransactionId;
    }

    /**
     * The base fields come first, then the id, metadata, original external id and fee type, in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(originalTransactionId);
        dest.writeString(metadata);
        dest.writeString(originalExternalId);
        // writeValue records what kind of value it writes, so readValue can rebuild it, or return
        // null if null was written.
        dest.writeValue(feeType);
    }

    /**
     * Passes amount to the base class, which leaves description null and type UNDEFINED. The other
     * four arguments are stored as given, nulls included.
     */
    public Reversal(int originalTransactionId,String originalExternalId, double amount, FeeType feeType, String metadata) {
        super(amount);
        this.originalTransactionId = originalTransactionId;
        this.originalExternalId = originalExternalId;
        this.feeType = feeType;
        this.metadata = metadata;
    }

    /**
     * Leaves every field at its default until it is set.
     */
    public Reversal() { }

    /**
     * Reads base fields through super(in) first, then this class's four fields in write order.
     */
    protected Reversal(Parcel in) {
        super(in);
        originalTransactionId = in.readInt();
        metadata = in.readString();
        originalExternalId = in.readString();
        feeType = (FeeType) in.readValue(FeeType.class.getClassLoader());
    }

    public static final Creator<Reversal> CREATOR = new Creator<Reversal>() {
        @Override
        public Reversal createFromParcel(Parcel in) {
            return new Reversal(in);
        }

        @Override
        public Reversal[] newArray(int size) {
            return new Reversal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

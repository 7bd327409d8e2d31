/*
 * Represents a refund of an earlier transaction, identified by originalTransactionId, with
 * metadata and an external id. It extends the base parcel layout: base fields come first, then its
 * three values, read back in the same order.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Refund extends Transaction implements Parcelable {
    @SerializedName("transacaoIdOriginal")
    private int originalTransactionId;
    @SerializedName("metadata")
    private String metadata;
    /**
     * externalId has no accessor. Gson or the parcel sets it, and writeToParcel carries it.
     */
    @SerializedName("idExterno")
    private String externalId;

    public String getMetadata() {
        return metadata;
    }

    public int getOriginalTransactionId() {
        return originalTransactionId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(originalTransactionId);
        dest.writeString(metadata);
        dest.writeString(externalId);
    }

    /**
     * Sets only the original id. amount stays 0, description stays null and type stays UNDEFINED
     * until they are set.
     */
    public Refund(int originalTransactionId) {
        this.originalTransactionId = originalTransactionId;
    }

    public Refund() { }

    /**
     * Calls super(in) before reading its own values, because writeToParcel writes the base fields
     * first.
     */
    public Refund(Parcel in) {
        super(in);
        originalTransactionId = in.readInt();
        metadata = in.readString();
        externalId = in.readString();
    }

    public static final Creator<Refund> CREATOR = new Creator<Refund>() {
        @Override
        public Refund createFromParcel(Parcel in) {
            return new Refund(in);
        }

        @Override
        public Refund[] newArray(int size) {
            return new Refund[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

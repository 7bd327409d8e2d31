/*
 * Carries a boleto payment, with its barcode, assignor, holder phone, due date, query protocol id
 * and account type, on top of the base Transaction amount and description. Parceling chains to the
 * base class. writeToParcel writes Transaction's fields first, and the Parcel constructor reads
 * them back through super(in) before reading its own six values in the matching order.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoletoPayment extends Transaction implements Parcelable {

    @SerializedName("linhaDigitavel")
    private String barcode;
    /**
     * assignor has a getter but no setter, so only Gson or a parcel fills it.
     */
    @SerializedName("cedente")
    private String assignor;
    @SerializedName("telefoneTitular")
    private String holderPhone;
    @SerializedName("dataVencimento")
    private String dueDate;
    @SerializedName("protocoloIdConsulta")
    private int queryProtocolId;
    @SerializedName("tipoContaId")
    private int accountTypeId;

    /**
     * Sets amount and description through the base constructor and leaves type at the base default
     * UNDEFINED.
     */
    public BoletoPayment(double amount, String description) {
        super(amount, description);
    }

    public String getAssignor() {
        return assignor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getQueryProtocolId() {
        return queryProtocolId;
    }

    public String getHolderPhone() {
        return holderPhone;
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setQueryProtocolId(int queryProtocolId) {
        this.queryProtocolId = queryProtocolId;
    }

    public void setHolderPhone(String holderPhone) {
        this.holderPhone = holderPhone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first because the Parcel constructor calls super(in) before
        // reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeString(barcode);
        dest.writeString(dueDate);
        dest.writeString(holderPhone);
        dest.writeInt(queryProtocolId);
        dest.writeString(assignor);
        dest.writeInt(accountTypeId);
    }

    public void setAccountTypeId(int accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    /**
     * Reads the six values in the order writeToParcel wrote them. Parcel reaches this protected
     * constructor through CREATOR.
     */
    protected BoletoPayment(Parcel in) {
        super(in);
        barcode = in.readString();
        dueDate = in.readString();
        holderPhone = in.readString();
        queryProtocolId = in.readInt();
        assignor = in.readString();
        accountTypeId = in.readInt();
    }

    public static final Creator<BoletoPayment> CREATOR = new Creator<BoletoPayment>() {
        @Override
        public BoletoPayment createFromParcel(Parcel in) {
            return new BoletoPayment(in);
        }

        @Override
        public BoletoPayment[] newArray(int size) {
            return new BoletoPayment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

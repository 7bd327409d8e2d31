/*
 * Holds a bank withdrawal: bank id, agency, account with its verifier digit, account type, holder
 * phone and the inherited amount. Both constructors tag the request WITHDRAWALTOBANK through
 * setType. Unlike PaymentData and SaleRequest, it neither calls super(parcel) nor
 * super.writeToParcel. Only its own fields and amount cross the parcel, with amount last as a
 * double.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.session.RequestManager;

@SuppressWarnings("unused")
public class WithdrawalRequest extends Transaction implements Parcelable {
    public static final Parcelable.Creator<WithdrawalRequest> CREATOR = new Parcelable.Creator<WithdrawalRequest>() {
        @Override
        public WithdrawalRequest createFromParcel(Parcel source) {
            return new WithdrawalRequest(source);
        }

        @Override
        public WithdrawalRequest[] newArray(int size) {
            return new WithdrawalRequest[size];
        }
    };
    @SerializedName("bancoId")
    private int bankId;
    @SerializedName("agencia")
    private String agency;
    @SerializedName("conta")
    private String account;
    @SerializedName("digitoVerificador")
    private String verifierDigit;
    @SerializedName("tipoContaBancariaId")
    private int accountTypeId;
    @SerializedName("telefoneTitular")
    private String holderPhone;

    /**
     * Reads the fields in the order writeToParcel writes them. Any reordering on one side must
     * be made on the other.
     */
    public WithdrawalRequest(Parcel parcel) {
        this.bankId = parcel.readInt();
        this.agency = parcel.readString();
        this.account = parcel.readString();
        this.verifierDigit = parcel.readString();
        this.accountTypeId = parcel.readInt();
        this.holderPhone = parcel.readString();
        // amount is an inherited field and is read last as a double, matching the writeDouble at
        // the end of writeToParcel.
        this.amount = parcel.readDouble();
        // The type is not written to the parcel, so it is set again after the reads.
        this.setType(RequestManager.ProductCode.WITHDRAWALTOBANK);
    }

    /**
     * Stores the raw account type id without any range check.
     */
    public void setAccountType(int value) {
        this.accountTypeId = value;
    }

    public String getAgency() {
        return agency;
    }

    public int getBankCode() {
        return bankId;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountDigit() {
        return verifierDigit;
    }

    public String getPhone() {
        return holderPhone;
    }

    public int getAccountType() {
        return accountTypeId;
    }

    public void setAgency(String value) {
        agency = value;
    }

    public void setBankCode(int value) {
        bankId = value;
    }

    public void setAccount(String value) {
        account = value;
    }

    public void setAccountDigit(String value) {
        verifierDigit = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // No superclass state is written apart from amount, so a copy read back holds only the
        // values the Parcel constructor assigns.
        dest.writeInt(bankId);
        dest.writeString(agency);
        dest.writeString(account);
        dest.writeString(verifierDigit);
        dest.writeInt(accountTypeId);
        dest.writeString(holderPhone);
        dest.writeDouble(amount);
    }

    public void setPhone(String value) {
        holderPhone = value;
    }

    /**
     * Only the type is set here; the bank fields stay null or 0 until their setters run.
     */
    public WithdrawalRequest() {
        this.setType(RequestManager.ProductCode.WITHDRAWALTOBANK);
    }
}

/*
 * Holds the details of a transfer to a bank account, such as bank, agency, account, check digit,
 * holder and consumer, as a Transaction whose type both constructors set to DEPOSITTOCUSTOMERS.
 * Gson maps the fields to the JSON keys in @SerializedName, and Android Parcel carries instances
 * between components. The parcel layout belongs to this class alone. writeToParcel and the Parcel
 * constructor list the same fifteen values in the same order, and amount is the only base field
 * among them.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.session.RequestManager;

public class BankAccountTransfer extends Transaction implements Parcelable {

    @SerializedName("bancoId")
    private int bankId;
    @SerializedName("agencia")
    private int agency;
    @SerializedName("conta")
    private int account;
    @SerializedName("digitoVerificador")
    private String checkDigit;
    @SerializedName("nomeTitular")
    private String holderName;
    @SerializedName("documentoTitular")
    private String holderDocument;
    @SerializedName("nomeBanco")
    private String bankName;
    @SerializedName("consumidor")
    private Consumer consumer;
    @SerializedName("tipoContaBancariaId")
    private int accountTypeId;
    private int holderType;
    @Expose(serialize = false, deserialize = true)
    private String statusNote;
    @Expose(serialize = false, deserialize = true)
    private String notes;
    @Expose(serialize = false, deserialize = true)
    private double deductionAmount;
    @Expose(serialize = false, deserialize = true)
    private double interestAmount;


    /**
     * Reads values in exactly the order writeToParcel writes them, so any change in one method
     * must be mirrored in the other. Otherwise every later value is read from the wrong slot. It
     * does not call super(in), so description, extra and source keep their defaults, and the type
     * comes from setType.
     */
    public BankAccountTransfer(Parcel in) {
        setType(RequestManager.ProductCode.DEPOSITTOCUSTOMERS);
        bankId = in.readInt();
        agency = in.readInt();
        account = in.readInt();
        checkDigit = in.readString();
        accountTypeId = in.readInt();
        holderDocument = in.readString();
        bankName = in.readString();
        // amount is the protected base field, written and read here directly instead of through
        // the base parcel methods.
        amount = in.readDouble();
        deductionAmount = in.readDouble();
        // Consumer's class loader lets Parcel find Consumer.CREATOR. A null consumer written by
        // writeParcelable comes back as null.
        consumer = in.readParcelable(Consumer.class.getClassLoader());
        holderType = in.readInt();
        interestAmount = in.readDouble();
        holderName = in.readString();
        statusNote = in.readString();
        notes = in.readString();
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public int getHolderType() {
        return holderType;
    }

    public double getInterestAmount() {
        return interestAmount;
    }

    public void setAgency(int agency) {
        this.agency = agency;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public void setBankId(int bankId) {
        this.bankId = bankId;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCheckDigit(String checkDigit) {
        this.checkDigit = checkDigit;
    }

    public void setHolderDocument(String holderDocument) {
        this.holderDocument = holderDocument;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setDeductionAmount(double deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public void setAccountTypeId(int accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public void setHolderType(int holderType) {
        this.holderType = holderType;
    }

    public void setInterestAmount(double interestAmount) {
        this.interestAmount = interestAmount;
    }

    /**
     * Forwards to Transaction's getter, just as setAmount below forwards to the base setter.
     */
    @Override
    public double getAmount() {
        return super.getAmount();
    }

    @Override
    public void setAmount(double amount) {
        super.setAmount(amount);
    }

    public int getAgency() {
        return agency;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public int getBankId() {
        return bankId;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public int getAccount() {
        return account;
    }

    public String getNotes() {
        return notes;
    }

    public String getCheckDigit() {
        return checkDigit;
    }

    public String getHolderDocument() {
        return holderDocument;
    }

    public String getBankName() {
        return bankName;
    }

    public String getHolderName() {
        return holderName;
    }

    /**
     * Never calls super.writeToParcel, so the result can only be read by this class's CREATOR, not
     * by Transaction's.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bankId);
        dest.writeInt(agency);
        dest.writeInt(account);
        dest.writeString(checkDigit);
        dest.writeInt(accountTypeId);
        dest.writeString(holderDocument);
        dest.writeString(bankName);
        dest.writeDouble(amount);
        dest.writeDouble(deductionAmount);
        dest.writeParcelable(consumer, flags);
        dest.writeInt(holderType);
        dest.writeDouble(interestAmount);
        dest.writeString(holderName);
        dest.writeString(statusNote);
        dest.writeString(notes);
    }

    /**
     * Parcel rebuilds instances through CREATOR. createFromParcel runs the Parcel constructor, and
     * newArray builds typed arrays.
     */
    public static final Creator<BankAccountTransfer> CREATOR = new Creator<BankAccountTransfer>() {
        @Override
        public BankAccountTransfer createFromParcel(Parcel in) {
            return new BankAccountTransfer(in);
        }

        @Override
        public BankAccountTransfer[] newArray(int size) {
            return new BankAccountTransfer[size];
        }
    };

    public double getDeductionAmount() {
        return deductionAmount;
    }

    /**
     * Instances built this way get the DEPOSITTOCUSTOMERS type; instances rebuilt from a Parcel
     * get it too.
     */
    public BankAccountTransfer() {
        setType(RequestManager.ProductCode.DEPOSITTOCUSTOMERS);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Carries one card transaction: an id, the withdrawal, fee and debit amounts, card and customer
 * data, an action and a reason. Gson fills it from JSON using the Portuguese keys in the
 * SerializedName annotations, while code builds it with the four- or five-argument constructor and
 * then the setters. It moves between Android components as a Parcelable, and only the fields
 * written in writeToParcel survive that trip.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CardTransaction implements Parcelable {
    @SerializedName("transacaoId")
    private int transactionId;

    @SerializedName("valorSaque")
    private Double withdrawalValue;

    @SerializedName("valorTaxaConveniencia")
    private Double feeValue;

    @SerializedName("valorDebito")
    private Double debitValue;

    @SerializedName("acao")
    private String action;

    @SerializedName("cpf")
    private String cpf;

    /**
     * Card number, expiry and cvv are kept as text, so leading zeros are preserved and no format
     * is checked here.
     */
    @SerializedName("numeroCartao")
    private String cardNumber;

    @SerializedName("vencimento")
    private String expiry;

    @SerializedName("cvv")
    private String cvv;

    @SerializedName("motivo")
    private String reason;


    @SerializedName("valorBonus")
    private Double bonusValue;

    @SerializedName("valorLimiteMinimo")
    private Double minLimit;

    @SerializedName("valorLimiteMaximo")
    private Double maxLimit;

    /**
     * Has no SerializedName, so under Gson's default naming its JSON key is the field name itself;
     * it is read back through getWebMessage.
     */
    private String extra;


    /**
     * Same as the four-argument constructor, so extra, card data, cpf, action and reason start
     * null.
     */
    public static CardTransaction create(
            int transactionId,
            Double withdrawalValue,
            Double feeValue,
            Double debitValue) {
        return new CardTransaction(
                transactionId,
                withdrawalValue,
                feeValue,
                debitValue);
    }

    public String getAction() {
        return action;
    }

    public String getCpf() {
        return cpf;
    }

    public String getReason() {
        return reason;
    }

    public String getWebMessage() {
        return extra;
    }


    public String getCardNumber() {
        return cardNumber;
    }

    public int getTransactionId() {
        return transactionId;
    }

    /**
     * The charged amount is the stored debit value as given; nothing here derives it from
     * withdrawal and fee.
     */
    public Double getChargedAmount() {
        return debitValue;
    }

    public Double getWithdrawalValue() {
        return withdrawalValue;
    }
    public Double getFeeValue() {
        return feeValue;
    }




    public String getExpiry() {
        return expiry;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }



    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * writeValue keeps the amounts boxed, so a null withdrawal, fee or debit value is written
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel layout: the Parcel constructor must read the same fields in
        // this same order, so a field added, moved or dropped here needs the same change there.
        dest.writeInt(this.transactionId);
        dest.writeValue(this.withdrawalValue);
        dest.writeValue(this.feeValue);
        dest.writeValue(this.debitValue);
        dest.writeString(this.cpf);
        dest.writeString(this.cardNumber);
        dest.writeString(this.expiry);
        dest.writeString(this.cvv);
        dest.writeString(this.reason);
        dest.writeString(this.action);
        dest.writeString(this.extra);
    }
    /**
     * Leaves cpf, card data, action, reason and extra null until setters or a parcel fill them.
     */
    public CardTransaction(int transactionId,
                           Double withdrawalValue,
                           Double feeValue,
                           Double debitValue) {

        this.transactionId = transactionId;
        this.withdrawalValue = withdrawalValue;
        this.feeValue = feeValue;
        this.debitValue = debitValue;
    }

    /**
     * Same as the four-argument constructor, plus the extra string that is returned by getWebMessage.
     */
    public CardTransaction(int transactionId,
                           Double withdrawalValue,
                           Double feeValue,
                           Double debitValue, String ExtraString) {

        this.transactionId = transactionId;
        this.withdrawalValue = withdrawalValue;
        this.feeValue = feeValue;
        this.debitValue = debitValue;
        this.extra = ExtraString;
    }

    protected CardTransaction(Parcel in) {
        this.transactionId = in.readInt();
        // readValue with Double's class loader returns the boxed value or null, matching
        // writeValue, so the cast keeps a null amount null.
        this.withdrawalValue = (Double) in.readValue(Double.class.getClassLoader());
        this.feeValue = (Double) in.readValue(Double.class.getClassLoader());
        this.debitValue = (Double) in.readValue(Double.class.getClassLoader());
        this.cpf = in.readString();
        this.cardNumber = in.readString();
        this.expiry = in.readString();
        this.cvv = in.readString();
        this.reason = in.readString();
        this.action = in.readString();
        this.extra = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<CardTransaction> CREATOR = new Creator<CardTransaction>() {
        @Override
        public CardTransaction createFromParcel(Parcel source) {
            return new CardTransaction(source);
        }

        @Override
        public CardTransaction[] newArray(int size) {
            return new CardTransaction[size];
        }
    };
}

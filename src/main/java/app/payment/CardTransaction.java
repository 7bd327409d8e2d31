/*
 * Models a card operation: an action, card number, expiry, security code, reason, charged amount
 * and a consumer, plus the base amount. The no-arg constructor sets type GOVERNMENT_HELP, but the
 * Parcel constructor does not, so a parceled copy has type UNDEFINED. Parceling uses the class's
 * own eight-value layout and leaves out the base description, extra and source.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.session.RequestManager;

public class CardTransaction extends Transaction implements Parcelable {
    @SerializedName("acao")
    private String action;
    @SerializedName("numeroCartao")
    private String cardNumber;
    @SerializedName("validade")
    private String expiry;
    /**
     * chargedAmount is kept separate from the base amount, and both go into the parcel.
     */
    @SerializedName("valorCobrado")
    private double chargedAmount;
    @SerializedName("consumidor")
    private Consumer consumer;
    @SerializedName("cvv")
    private String securityCode;
    @SerializedName("motivo")
    private String reason;

    /**
     * Must read in the order writeToParcel writes. The base amount sits fourth, between expiry and
     * consumer.
     */
    public CardTransaction(Parcel in) {
        action = in.readString();
        cardNumber = in.readString();
        expiry = in.readString();
        amount = in.readDouble();
        // A null consumer written with writeParcelable is read back as null. Consumer's class
        // loader is needed to find its CREATOR.
        consumer = in.readParcelable(Consumer.class.getClassLoader());
        chargedAmount = in.readDouble();
        securityCode = in.readString();
        reason = in.readString();
    }

    public static final Creator<CardTransaction> CREATOR = new Creator<CardTransaction>() {
        @Override
        public CardTransaction createFromParcel(Parcel in) {
            return new CardTransaction(in);
        }

        @Override
        public CardTransaction[] newArray(int size) {
            return new CardTransaction[size];
        }
    };

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setChargedAmount(double chargedAmount) {
        this.chargedAmount = chargedAmount;
    }

    public String getAction() {
        return action;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getReason() {
        return reason;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpiry() {
        return expiry;
    }

    public double getChargedAmount() {
        return chargedAmount;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    /**
     * The order here is the contract with the Parcel constructor. Adding or moving a value needs
     * the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(cardNumber);
        dest.writeString(expiry);
        dest.writeDouble(amount);
        dest.writeParcelable(consumer, flags);
        dest.writeDouble(chargedAmount);
        dest.writeString(securityCode);
        dest.writeString(reason);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public CardTransaction() {
        setType(RequestManager.ProductCode.GOVERNMENT_HELP);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

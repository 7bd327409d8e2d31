/*
 * Describes a payment or deposit option offered by the server, with its fees, minimum value, bank
 * and the ways a deposit can be made. Gson fills the fields from the annotated JSON keys. The
 * Parcel constructor and writeToParcel copy them in one fixed order so the object can travel
 * between screens. The nested BankCode enum turns numeric bank codes into constants, falling back
 * to UNDEFINED.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentMethod implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("nome")
    private String name;
    @SerializedName("descricao")
    private String description;
    @SerializedName("disclaimer")
    private String disclaimer;
    @SerializedName("valorMinimo")
    private double minimumValue;
    @SerializedName("meioPagamentoId")
    private int paymentMediaId;
    @SerializedName("meioPagamento")
    private String paymentMedia;
    @SerializedName("pathImagemApp")
    private String appImagePath;
    @SerializedName("pathImagemSite")
    private String siteImagePath;
    /**
     * The fixed and percentage fee values are carried as the server sent them. No method here
     * reads them except for parceling.
     */
    @SerializedName("tarifaFixa")
    private double fixedFee;
    @SerializedName("tarifaPercentual")
    private double percentageFee;
    @SerializedName("tarifaDescricao")
    private String feeDescription;
    /**
     * A nested Parcelable. The Parcel constructor loads it with BankAccount's class loader so that
     * the framework can resolve the class.
     */
    @SerializedName("Banco")
    private BankAccount bank;
    /**
     * Parceled as a typed list and rebuilt through DepositType.CREATOR, so DepositType must also
     * be Parcelable.
     */
    @SerializedName("ListaFormaDeposito")
    private ArrayList<DepositType> formsOfDeposit;
    @SerializedName("mensagemIndisponibilidadeContaCelcoin")
    private String unavailabilityMessage;

    /**
     * Must match writeToParcel exactly: the doubles and ints are read with the matching typed
     * calls, and the bank is read before the deposit list, just as they are written.
     */
    protected PaymentMethod(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        disclaimer = in.readString();
        minimumValue = in.readDouble();
        paymentMediaId = in.readInt();
        paymentMedia = in.readString();
        appImagePath = in.readString();
        siteImagePath = in.readString();
        fixedFee = in.readDouble();
        percentageFee = in.readDouble();
        feeDescription = in.readString();
        bank = in.readParcelable(BankAccount.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, so an option with no
        // deposit forms comes back null.
        formsOfDeposit = in.createTypedArrayList(DepositType.CREATOR);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    public BankAccount getBank() {
        return bank;
    }

    public String getDescription() {
        return description;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public ArrayList<DepositType> getFormsOfDeposit() {
        return formsOfDeposit;
    }

    /**
     * Bank codes run from 0 to 12 in declaration order. fromCode scans values() in turn and
     * returns UNDEFINED for any code not listed, for example 13 or -1.
     */
    public enum BankCode {
        UNDEFINED(0), BANCO_BRASIL(1), BANCO_ITAU(2), BANCO_BRADESCO(3), BANCO_CAIXA(4), BANCO_SANTANDER(5),
        BANCO_MERCADO_PAGO(6), OUTROS_BANCOS(7), BOLETO(8), BRINKSPAY(9), LOTERICA(10), BANCO24HORAS(11), CAIXATEM(12);
        private int code;

        BankCode(int code) {
            this.code = code;
        }

        public static BankCode fromCode(int code) {
            for (BankCode method : BankCode.values()) {
                if (method.code == code) {
                    return method;
                }
            }
            return UNDEFINED;
        }

        public int getCode() {
            return this.code;
        }
    }

    public String getPaymentMedia() {
        return paymentMedia;
    }

    public int getPaymentMediaId() {
        return paymentMediaId;
    }

    public String getUnavailabilityMessage() {
        return unavailabilityMessage;
    }

    public String getName() {
        return name;
    }

    public String getAppImagePath() {
        return appImagePath;
    }

    public String getFeeDescription() {
        return feeDescription;
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(disclaimer);
        dest.writeDouble(minimumValue);
        dest.writeInt(paymentMediaId);
        dest.writeString(paymentMedia);
        dest.writeString(appImagePath);
        dest.writeString(siteImagePath);
        dest.writeDouble(fixedFee);
        dest.writeDouble(percentageFee);
        dest.writeString(feeDescription);
        dest.writeParcelable(bank, flags);
        dest.writeTypedList(formsOfDeposit);
    }
}

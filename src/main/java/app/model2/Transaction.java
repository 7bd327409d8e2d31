/*
 * Models a sale being entered: value and typed value, description, payment method, fee type, and
 * settings for installments, fees and cost, with Gson keys matching a Portuguese JSON layout. It
 * is built through create or the no-argument constructor, adjusted through setters, and passed
 * between Android components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.types.PaymentType;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Transaction implements Parcelable {

    @SerializedName("mValor")
    private double value;
    @SerializedName("mValorDigitado")
    private double typedValue;
    @SerializedName("mDescricao")
    private String description;
    @SerializedName("mMeioPagamento")
    private TipoLancamento paymentMethod;
    @SerializedName("mtipoTaxaPagamento")
    private FeeType feeType;
    @SerializedName("mTransacaoIdVenda")
    private int transactionId;
    @SerializedName("mConfiguracaoMaquineta")
    private InstallmentConfig machineConfig;
    @SerializedName("mParcelamento")
    private Installment installmentPlan;
    @SerializedName("mConfiguracaoTaxasPagamento")
    private OfferList feeConfig;
    @SerializedName("tipoCusto")
    private PaymentFee costType;
    @SerializedName("formaPagamentos")
    private ArrayList<PaymentType> paymentForms;
    @SerializedName("installments")
    private int installments;
    @SerializedName("versaoCalculoTaxa")
    private int feeVersion;

    /**
     * The defaults mark an unset sale: INDEFINIDO for payment method and fee type, transactionId
     * -1, one installment and fee calculation version 1. The config objects and payment forms
     * start null.
     */
    public Transaction() {
        this.paymentMethod = TipoLancamento.INDEFINIDO;
        this.feeType = FeeType.INDEFINIDO;
        this.transactionId = -1;
        this.installments = 1;
        this.feeVersion = 1;
    }

    /**
     * Starts value and typedValue equal, so create(10.0, "x") gives both 10.0. setValue and
     * setTypedValue can later make them differ.
     */
    public static Transaction create(double value, String description) {
        Transaction transaction = new Transaction();
        transaction.value = value;
        transaction.typedValue = value;
        transaction.description = description;
        return transaction;
    }

    public InstallmentConfig getMachineConfig() {
        return machineConfig;
    }

    public String getDescription() {
        return description;
    }

    public TipoLancamento getPaymentMethod() {
        return paymentMethod;
    }

    public Installment getInstallmentPlan() {
        return installmentPlan;
    }

    public PaymentFee getCostType() {
        return costType;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public double getValue() {
        return value;
    }

    public int getFeeVersion() {
        return feeVersion;
    }

    public OfferList getFeeConfig() {
        return feeConfig;
    }

    public FeeType getFeeType() {
        return feeType;
    }

    public double getTypedValue() {
        return typedValue;
    }

    public void setMachineConfig(InstallmentConfig machineConfig) {
        this.machineConfig = machineConfig;
    }

    public void setInstallmentPlan(Installment installmentPlan) {
        this.installmentPlan = installmentPlan;
    }

    public void setCostType(PaymentFee costType) {
        this.costType = costType;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setFeeConfig(OfferList feeConfig) {
        this.feeConfig = feeConfig;
    }

    public void setPaymentMethod(TipoLancamento paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setFeeType(FeeType feeType) {
        this.feeType = feeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.value);
        dest.writeDouble(this.typedValue);
        dest.writeString(this.description);
        // Both enums are stored by constant name and read back with valueOf, which requires the
        // written name to match an existing constant.
        dest.writeString(this.paymentMethod.name());
        dest.writeString(this.feeType.name());
        dest.writeInt(this.transactionId);
        // writeParcelable records each object's class name, so the reader needs a class loader
        // that can find it. Null objects are written as null and come back as null.
        dest.writeParcelable(this.machineConfig, flags);
        dest.writeParcelable(this.installmentPlan, flags);
        dest.writeParcelable(this.feeConfig, flags);
        dest.writeParcelable(this.costType, flags);
        // writeTypedList marks a null list with -1 and createTypedArrayList then returns null, so
        // a missing paymentForms list survives the round trip.
        dest.writeTypedList(this.paymentForms);
        dest.writeInt(this.feeVersion);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. installments is not in the parcel,
     * so it is reset here to 1, the same default the no-argument constructor uses.
     */
    protected Transaction(Parcel in) {
        this.installments = 1;
        this.value = in.readDouble();
        this.typedValue = in.readDouble();
        this.description = in.readString();
        this.paymentMethod = TipoLancamento.valueOf(in.readString());
        this.feeType = FeeType.valueOf(in.readString());
        this.transactionId = in.readInt();
        this.machineConfig = in.readParcelable(InstallmentConfig.class.getClassLoader());
        this.installmentPlan = in.readParcelable(Installment.class.getClassLoader());
        this.feeConfig = in.readParcelable(OfferList.class.getClassLoader());
        this.costType = in.readParcelable(PaymentFee.class.getClassLoader());
        // PaymentType.CREATOR rebuilds each list element, matching the writeTypedList call on the
        // writing side.
        this.paymentForms = in.createTypedArrayList(PaymentType.CREATOR);
        this.feeVersion = in.readInt();
    }

    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public void setTypedValue(double typedValue) {
        this.typedValue = typedValue;
    }
}

/*
 * Carries payment details for a request: product, payment method, fee type, operator and account
 * type ids, plus an amount, with JSON names given by the @SerializedName keys. The three-argument
 * constructor sets the product, the payment method and the amount; the operator, account type and
 * fee type come through setters.
 */
package i.l.feature.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentData extends BaseParcel implements Parcelable {

    public static final Parcelable.Creator<PaymentData> CREATOR = new Parcelable.Creator<PaymentData>() {
        @Override
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source);
        }

        @Override
        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };

    public PaymentData() {

    }

    @SerializedName("formaPagamentoId")
    private int paymentMethodId;

    @SerializedName("operadoraId")
    private int operatorId;

    @SerializedName("produtoId")
    private int productId;

    @SerializedName("tipoContaId")
    private int accountTypeId;

    @SerializedName("tipoTaxaPagamentoId")
    private int feeTypeId;

    @SerializedName("valor")
    private double value;

    public int getPaymentMethodId() {
        return paymentMethodId;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int getProductId() {
        return productId;
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public int getFeeTypeId() {
        return feeTypeId;
    }

    public double getValue() {
        return value;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public void setAccountTypeId(int accountTypeId) {
        this.accountTypeId = accountTypeId;
    }

    public void setFeeTypeId(int feeTypeId) {
        this.feeTypeId = feeTypeId;
    }


    /**
     * The parcel holds productId, paymentMethodId, feeTypeId and value, in that order, after the
     * base class's empty write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.productId);
        dest.writeInt(this.paymentMethodId);
        dest.writeInt(this.feeTypeId);
        dest.writeDouble(this.value);
    }

    /**
     * Ids not passed here stay 0 until a setter or the JSON mapping sets them.
     */
    public PaymentData(int productId, int paymentMethodId, double value) {
        this.productId = productId;
        this.paymentMethodId = paymentMethodId;
        this.value = value;
    }

    /**
     * Reads the same four values in the same order as writeToParcel, three ints and then the
     * double.
     */
    protected PaymentData(Parcel in) {
        super(in);
        this.productId = in.readInt();
        this.paymentMethodId = in.readInt();
        this.feeTypeId = in.readInt();
        this.value = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

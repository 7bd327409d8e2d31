package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fee plan of one payment method (ConfiguracaoTaxasPagamentoBase): rates in percent, plus one
 * entry per installment count.
 */
public class PaymentPlan implements Parcelable {

    @SerializedName("meioPagamentoId")
    private int paymentTypeId;
    @SerializedName("taxaIntermediacao")
    private double intermediationRate;
    @SerializedName("taxaBase")
    private double baseRate;
    @SerializedName("markup")
    private double markup;
    @SerializedName("parcelas")
    private List<InstallmentRate> installments;

    protected PaymentPlan(Parcel in) {
        paymentTypeId = in.readInt();
        intermediationRate = in.readDouble();
        baseRate = in.readDouble();
        markup = in.readDouble();
        installments = in.createTypedArrayList(InstallmentRate.CREATOR);
    }

    public static final Creator<PaymentPlan> CREATOR = new Creator<PaymentPlan>() {
        @Override
        public PaymentPlan createFromParcel(Parcel in) {
            return new PaymentPlan(in);
        }

        @Override
        public PaymentPlan[] newArray(int size) {
            return new PaymentPlan[size];
        }
    };

    public int getPaymentTypeId() {
        return paymentTypeId;
    }

    public double getIntermediationRate() {
        return intermediationRate;
    }

    public double getBaseRate() {
        return baseRate;
    }

    public double getMarkup() {
        return markup;
    }

    public List<InstallmentRate> getInstallments() {
        return installments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(paymentTypeId);
        dest.writeDouble(intermediationRate);
        dest.writeDouble(baseRate);
        dest.writeDouble(markup);
        dest.writeTypedList(installments);
    }
}

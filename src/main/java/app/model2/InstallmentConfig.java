/*
 * Holds installment limits (mode, maximum count, minimum installment value and minimum receivable
 * value) that Gson fills from snake_case Portuguese keys. These are parcelled as one string, one
 * int and two doubles in a fixed order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InstallmentConfig implements Parcelable {

    /**
     * mode has no getter and is used only in parcelling.
     */
    @SerializedName("modo_parcelamento")
    private String mode;

    @SerializedName("numero_maximo_parcelas")
    private int maxInstallments;

    @SerializedName("valor_minimo_parcela")
    private double minInstallmentValue;

    @SerializedName("valor_minimo_recebivel")
    private double minReceivableValue;

    public InstallmentConfig() {}

    public int getMaxInstallments() {
        return maxInstallments;
    }

    public double getMinInstallmentValue() {
        return minInstallmentValue;
    }

    public double getMinReceivableValue() {
        return minReceivableValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mode);
        dest.writeInt(maxInstallments);
        dest.writeDouble(minInstallmentValue);
        dest.writeDouble(minReceivableValue);

    }

    public static final Creator<InstallmentConfig> CREATOR = new Creator<InstallmentConfig>() {
        @Override
        public InstallmentConfig createFromParcel(Parcel source) {
            return new InstallmentConfig(source);
        }

        @Override
        public InstallmentConfig[] newArray(int size) {
            return new InstallmentConfig[size];
        }
    };

    /**
     * Reads mode, maxInstallments and then the two doubles, the order in which writeToParcel
     * writes them. The CREATOR relies on this constructor.
     */
    protected InstallmentConfig(Parcel source) {

        mode = source.readString();
        maxInstallments = source.readInt();
        minInstallmentValue = source.readDouble();
        minReceivableValue = source.readDouble();

    }

}

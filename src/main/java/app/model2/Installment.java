/*
 * Holds an installment count and value, plus a type code, so it can be mapped by Gson through the
 * SerializedName keys, moved through a Parcel, or emitted by toJson under different, shorter keys.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Installment implements Parcelable {

    /**
     * Both public constructors set this to 1; only Gson or a Parcel can bring in another value,
     * and no getter exposes it.
     */
    @SerializedName("mTipoParcelamento")
    private byte installmentType;

    @SerializedName("mNumeroParcelas")
    private byte installmentCount;

    @SerializedName("mValorParcelas")
    private double installmentValue;

    public static final Creator<Installment> CREATOR = new Creator<Installment>() {
        @Override
        public Installment createFromParcel(Parcel in) {
            return new Installment(in);
        }

        @Override
        public Installment[] newArray(int size) {
            return new Installment[size];
        }
    };

    public byte getInstallmentCount() {
        return installmentCount;
    }

    public double getInstallmentValue() {
        return installmentValue;
    }

    public Installment(byte installmentCount, double installmentValue) {
        this.installmentType = 1;
        this.installmentCount = installmentCount;
        this.installmentValue = installmentValue;
    }

    /**
     * Defaults to a single installment with a value of 0.
     */
    public Installment(){
        this.installmentType = 1;
        this.installmentCount = 1;
        this.installmentValue = 0;
    }

    /**
     * The read order must match writeToParcel exactly: type, then count, then the value as a
     * double.
     */
    protected Installment(Parcel in) {
        installmentType = in.readByte();
        installmentCount = in.readByte();
        installmentValue = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(installmentType);
        dest.writeByte(installmentCount);
        dest.writeDouble(installmentValue);
    }

    /**
     * Uses keys without the m prefix, so this JSON differs from the Gson form; for example, a
     * count of 3 becomes numeroParcelas: 3.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tipoParcelamento", installmentType);
        json.put("numeroParcelas", installmentCount);
        json.put("valorParcelas", installmentValue);
        return json;
    }
}

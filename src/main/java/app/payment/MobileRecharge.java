/*
 * Describes a mobile recharge: an operator id, country code, state code, customer code and a
 * showDetailedInfo flag, on top of the base Transaction fields. The public constructor fills the
 * country code from StringDecoder and sets the state code to "11". Parceling writes the base
 * fields first through super, reads them back the same way, and then handles the five values of
 * its own.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.strings.StringDecoder;

public class MobileRecharge extends Transaction implements Parcelable {
    @SerializedName("operadoraId")
    private int operatorId;
    @SerializedName("codigoPais")
    private String countryCode;
    @SerializedName("codigoEstado")
    private String stateCode;
    @SerializedName("codigoCliente")
    private String customerCode;
    @SerializedName("showDetailedInfo")
    private boolean showDetailedInfo;

    /**
     * Only operatorId comes from the caller. customerCode is set later through setCustomerCode,
     * and showDetailedInfo stays false unless Gson fills it.
     */
    public MobileRecharge(int operatorId) {
        this.countryCode = StringDecoder.decode(1993);
        this.stateCode = String.valueOf(11);
        this.operatorId = operatorId;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getOperatorId() {
        return operatorId;
    }

    /**
     * Returns true only when operatorId equals 2142. Any other id, including 0, gives false.
     */
    public boolean isSpecialOperator() {
        return (operatorId == 2142);
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(operatorId);
        dest.writeString(countryCode);
        dest.writeString(stateCode);
        dest.writeString(customerCode);
        // Stored as a byte, 1 for true and 0 for false. The reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (showDetailedInfo ? 1 : 0));
    }

    /**
     * Reads the base fields through super(in) first, then the five values in write order.
     * countryCode and stateCode end up holding the parceled values.
     */
    protected MobileRecharge(Parcel in) {
        super(in);
        this.countryCode = StringDecoder.decode(1994);
        this.stateCode = String.valueOf(11);
        operatorId = in.readInt();
        countryCode = in.readString();
        stateCode = in.readString();
        customerCode = in.readString();
        showDetailedInfo = in.readByte() != 0;
    }

    public static final Creator<MobileRecharge> CREATOR = new Creator<MobileRecharge>() {
        @Override
        public MobileRecharge createFromParcel(Parcel in) {
            return new MobileRecharge(in);
        }

        @Override
        public MobileRecharge[] newArray(int size) {
            return new MobileRecharge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

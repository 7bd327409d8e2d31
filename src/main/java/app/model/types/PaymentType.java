/*
 * Payment types with int codes 0 to 3, made Parcelable so they can be written to and read from
 * Android Parcels by ordinal.
 */
package app.model.types;

import android.os.Parcel;
import android.os.Parcelable;

public enum PaymentType implements Parcelable {

    UNDEFINED(0),
    DINHEIRO(1),
    DEBITO(2),
    CREDITO(3);

    private int value;

    PaymentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinal equals value for every constant as declared, so reordering the constants changes
        // what gets written.
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<PaymentType> CREATOR = new Parcelable.Creator<PaymentType>() {

        @Override
        public PaymentType createFromParcel(Parcel source) {
            // Uses the read int as an index into values(); any int outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return PaymentType.values()[source.readInt()];
        }

        @Override
        public PaymentType[] newArray(int size) {
            return new PaymentType[size];
        }
    };
}

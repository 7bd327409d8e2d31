/*
 * Wraps one string so it can be passed as a Parcelable; the parcel holds only that string, written
 * with writeString and read back by the protected constructor that CREATOR calls, so a null value
 * survives the round trip as null.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class TextValue implements Parcelable {
    private String value;


    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return value;
    }

    public TextValue(String value) {
        this.value = value;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }

    protected TextValue(Parcel in) {
        this.value = in.readString();
    }

    public static final Creator<TextValue> CREATOR = new Creator<TextValue>() {
        @Override
        public TextValue createFromParcel(Parcel source) {
            return new TextValue(source);
        }

        @Override
        public TextValue[] newArray(int size) {
            return new TextValue[size];
        }
    };
}

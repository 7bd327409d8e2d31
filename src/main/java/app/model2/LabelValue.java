/*
 * Holds a key and a value string that can pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must both keep the key-then-value order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class LabelValue implements Parcelable {
    private String key, value;

    public LabelValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    /**
     * Reads the key before the value, mirroring writeToParcel. Either one may be null, since
     * writeString accepts null.
     */
    protected LabelValue(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<LabelValue> CREATOR = new Parcelable.Creator<LabelValue>() {
        public LabelValue createFromParcel(Parcel source) {
            return new LabelValue(source);
        }

        public LabelValue[] newArray(int size) {
            return new LabelValue[size];
        }
    };
}

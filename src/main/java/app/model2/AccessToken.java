/*
 * Wraps a single token string so it can be passed between Android components as a Parcelable. The
 * value is fixed at construction and has no setter.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessToken implements Parcelable {

    private String value;

    public AccessToken(String value) {
        this.value = value;
    }

    /**
     * Rebuilds the token from the one string writeToParcel writes. A null value survives the round
     * trip as null.
     */
    protected AccessToken(Parcel in) {
        this.value = in.readString();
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
        dest.writeString(this.value);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel source) {
            return new AccessToken(source);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };
}

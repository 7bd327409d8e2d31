/*
 * Holds an error code and message that can be built directly or rebuilt from a Parcel, where both
 * strings travel code first, then message.
 */
package api.errors;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorInfo implements Parcelable {

    private String code;
    private String message;

    public ErrorInfo() {
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns only the code, so string concatenation or logging of this object shows the code and
     * drops the message. A null code yields null.
     */
    @Override
    public String toString() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ErrorInfo(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    protected ErrorInfo(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<ErrorInfo> CREATOR = new Parcelable.Creator<ErrorInfo>() {
        @Override
        public ErrorInfo createFromParcel(Parcel source) {
            return new ErrorInfo(source);
        }

        @Override
        public ErrorInfo[] newArray(int size) {
            return new ErrorInfo[size];
        }
    };
}

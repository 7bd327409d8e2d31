/*
 * Carries an error code and message that Gson fills from the "error_code" and "message" JSON keys.
 * It can be passed between Android components as a Parcelable through CREATOR.
 */
package api.errors;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ApiError implements Parcelable {

    @SerializedName("error_code")
    private String errorCode;
    @SerializedName("message")
    private String message;

    /**
     * Reads the two strings in the same order writeToParcel writes them. Swapping either side
     * would put the code into message and the message into errorCode.
     */
    protected ApiError(Parcel in) {
        this.errorCode = in.readString();
        this.message = in.readString();
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<ApiError> CREATOR = new Parcelable.Creator<ApiError>() {
        @Override
        public ApiError createFromParcel(Parcel source) {
            return new ApiError(source);
        }

        @Override
        public ApiError[] newArray(int size) {
            return new ApiError[size];
        }
    };
}

package app.pix;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Pix key of the user, as listed in a KeyList; Gson fills it by field name.
 */
public class ContaDestino implements Parcelable {

    private String key;
    private String creationDate;

    protected ContaDestino(Parcel in) {
        key = in.readString();
        creationDate = in.readString();
    }

    public static final Creator<ContaDestino> CREATOR = new Creator<ContaDestino>() {
        @Override
        public ContaDestino createFromParcel(Parcel in) {
            return new ContaDestino(in);
        }

        @Override
        public ContaDestino[] newArray(int size) {
            return new ContaDestino[size];
        }
    };

    public String getKey() {
        return key;
    }

    public String getCreationDate() {
        return creationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(creationDate);
    }
}

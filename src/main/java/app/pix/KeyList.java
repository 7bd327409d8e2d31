/*
 * Groups a key type with a list of ContaDestino entries, which Gson reads from JSON and Parcel
 * passes between components. writeToParcel and the Parcel constructor handle the key type first
 * and then the list.
 */
package app.pix;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeyList implements Parcelable {

    @SerializedName("keyType")
    private String keyType;
    @SerializedName("keys")
    private List<ContaDestino> keys;

    protected KeyList(Parcel in) {
        keyType = in.readString();
        // createTypedArrayList builds each element with ContaDestino.CREATOR. It returns null when
        // writeTypedList was given a null list.
        keys = in.createTypedArrayList(ContaDestino.CREATOR);
    }

    public static final Creator<KeyList> CREATOR = new Creator<KeyList>() {
        @Override
        public KeyList createFromParcel(Parcel in) {
            return new KeyList(in);
        }

        @Override
        public KeyList[] newArray(int size) {
            return new KeyList[size];
        }
    };

    public String getKeyType() {
        return keyType;
    }

    public List<ContaDestino> getKeys() {
        return keys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyType);
        // Writes each element with its own writeToParcel, which ContaDestino.CREATOR must mirror
        // when the list is rebuilt.
        dest.writeTypedList(keys);
    }
}

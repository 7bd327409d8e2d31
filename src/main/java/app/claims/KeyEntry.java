/*
 * Pairs a key type with a key value, serialized by Gson under the capitalized names KeyType and
 * Key and parcelled after the base-class data. Only the key can change after construction, through
 * its setter.
 */
package app.claims;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import i.l.feature.request.BaseParcel;

public class KeyEntry extends BaseParcel implements Parcelable {
    @SerializedName("KeyType")
    private String keyType;

    @SerializedName("Key")
    private String key;

    public KeyEntry(String keyType, String key){
        this.keyType = keyType;
        this.key = key;
    }

    public String getKey() {return this.key;}
    public String getKeyType() {return this.keyType;}

    public void setKey(String key){
        this.key = key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // keyType is written before key, and the Parcel constructor reads them in that same order;
        // swapping one side would swap the two values.
        super.writeToParcel(dest, flags);
        dest.writeString(this.keyType);
        dest.writeString(this.key);
    }

    protected KeyEntry(Parcel in) {
        super(in);
        this.keyType = in.readString();
        this.key = in.readString();
    }

    public static final Creator<KeyEntry> CREATOR = new Creator<KeyEntry>() {
        @Override
        public KeyEntry createFromParcel(Parcel in) {
            return new KeyEntry(in);
        }

        @Override
        public KeyEntry[] newArray(int size) {
            return new KeyEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A message with full and short text, deserialized by Gson from "completo" and "resumido".
 */
public class Message2 implements Parcelable {

	@SerializedName("completo")
	private String fullText;
	@SerializedName("resumido")
	private String shortText;

    /**
     * Reads the fields in the same order as writeToParcel writes them.
     */
    protected Message2(Parcel in) {
        fullText = in.readString();
        shortText = in.readString();
    }

    public static final Creator<Message2> CREATOR = new Creator<Message2>() {
        @Override
        public Message2 createFromParcel(Parcel in) {
            return new Message2(in);
        }

        @Override
        public Message2[] newArray(int size) {
            return new Message2[size];
        }
    };

    public Message2() {}

	public Message2(String full, String resumed) {

	    this.fullText = full;
	    this.shortText = resumed;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(fullText);
        dest.writeString(shortText);

    }

}

/*
 * Pairs a full and a short version of one text, which Gson maps from completo and resumido. Both
 * strings are parcelled with the full text first.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Message implements Parcelable {

	@SerializedName("completo")
	private String fullText;
	@SerializedName("resumido")
	private String shortText;

    protected Message(Parcel in) {
        fullText = in.readString();
        shortText = in.readString();
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public Message() {}

	/**
	 * The first argument becomes fullText and the second shortText, the same order in which they
	 * are parcelled.
	 */
	public Message(String full, String resumed) {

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

/*
 * Carries a numeric code with a title and a description, passed between components as a Parcelable
 * with its fields in the order code, title, description.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultMessage implements Parcelable {

	public int code;
	public String title;
	public String description;

	protected ResultMessage(Parcel in) {
		code = in.readInt();
		title = in.readString();
		description = in.readString();
	}

	public static final Creator<ResultMessage> CREATOR = new Creator<ResultMessage>() {
		@Override
		public ResultMessage createFromParcel(Parcel in) {
			return new ResultMessage(in);
		}

		@Override
		public ResultMessage[] newArray(int size) {
			return new ResultMessage[size];
		}
	};

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(code);
		parcel.writeString(title);
		parcel.writeString(description);
	}

	/**
	 * Parameters come as code, description, title, which is not the parcel order. code is unboxed
	 * into an int, so a null code throws.
	 */
	public ResultMessage(Integer code, String description, String title) {
		this.code = code;
		this.description = description;
		this.title = title;
	}
}

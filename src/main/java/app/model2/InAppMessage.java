/*
 * Carries an in-app message's title, body, display mode and an optional ActionGroup, which Gson
 * reads from titulo, mensagem, tipoMensagem and grupoAction. For parcelling, the display mode
 * travels as its enum name string and the action group as a nested Parcelable. Both sides handle
 * the four values in the same order.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InAppMessage implements Parcelable {

	@SerializedName("titulo")
	private String title;
	@SerializedName("mensagem")
	private String body;
	@SerializedName("tipoMensagem")
	private DisplayMode messageType;
	@SerializedName("grupoAction")
	private ActionGroup actionGroup;

	protected InAppMessage(Parcel in) {

	    title = in.readString();
	    body = in.readString();
        // valueOf throws if the written name is unknown. It relies on writeToParcel having
        // stored name(), or null when messageType is null.
        String messageTypeName = in.readString();
        messageType = messageTypeName == null ? null : DisplayMode.valueOf(messageTypeName);
        // The ActionGroup class loader resolves ActionGroup. A null action group
        // round-trips as null.
        actionGroup = in.readParcelable(ActionGroup.class.getClassLoader());

    }

    public static final Creator<InAppMessage> CREATOR = new Creator<InAppMessage>() {
        @Override
        public InAppMessage createFromParcel(Parcel in) {
            return new InAppMessage(in);
        }

        @Override
        public InAppMessage[] newArray(int size) {
            return new InAppMessage[size];
        }
    };

    public ActionGroup getActionGroup() { return actionGroup; }

	public String getBody() { return body; }

	public DisplayMode getMessageType() {
	    return messageType;
    }

	public String getTitle() { return title; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(messageType == null ? null : messageType.name());
        // flags are passed through, so the nested ActionGroup is written with the same Parcelable
        // flags as this message.
        dest.writeParcelable(actionGroup, flags);

    }
}

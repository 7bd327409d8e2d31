/*
 * Describes a dialog button action that Gson fills from Portuguese JSON keys, holding display
 * text, a deep link and a DialogButtonType. It is carried across components as a Parcelable.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Action implements Parcelable {

    @SerializedName("actionId")
    private short actionId;
    @SerializedName("nomeAction")
    private String name;
    @SerializedName("texto")
    private String text;
    @SerializedName("deepLink")
    private String deepLink;
    @SerializedName("tipoAction")
    private DialogButtonType type;

    public Action() {
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getText() {
        return text;
    }

    public DialogButtonType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The short id is widened to an int for the parcel and narrowed back with a cast when
        // read, so its value is kept unchanged.
        dest.writeInt(actionId);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(deepLink);
        // The enum is stored by its constant name and restored with valueOf, so the name read back
        // must match an existing constant or valueOf throws IllegalArgumentException.
        dest.writeString(type.name());
    }

    protected Action(Parcel in) {
        this.actionId = (short) in.readInt();
        this.name = in.readString();
        this.text = in.readString();
        this.deepLink = in.readString();
        this.type = DialogButtonType.valueOf(in.readString());
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}

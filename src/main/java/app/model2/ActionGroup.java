/*
 * Holds a named list of Action objects that Gson fills from the keys nomeGrupo and actions. It
 * passes between Android components as a Parcelable: writeToParcel and the Parcel constructor
 * handle the same two fields in the same order, the name first, then the list.
 */
package app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActionGroup implements Parcelable {

    @SerializedName("nomeGrupo")
    private String groupName;
    @SerializedName("actions")
    private ArrayList<Action> actions;

    public ActionGroup() {}

    protected ActionGroup(Parcel in) {
        groupName = in.readString();
        // readArrayList uses the Action class loader to rebuild the list. It must stay
        // paired with writeList on the write side.
        actions = in.readArrayList(Action.class.getClassLoader());
    }

    public ArrayList<Action> getActions() { return actions; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The name must be written before the list, matching the read order in the Parcel
        // constructor. Swapping either side would misread the stream.
        dest.writeString(groupName);
        dest.writeList(actions);

    }

    public static final Creator<ActionGroup> CREATOR = new Creator<ActionGroup>() {
        @Override
        public ActionGroup createFromParcel(Parcel in) {
            return new ActionGroup(in);
        }

        @Override
        public ActionGroup[] newArray(int size) {
            return new ActionGroup[size];
        }
    };

}

/*
 * Holds the in-app message list that is stored under the "inAppMessages" key in JSON.
 */
package app.session;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class InAppMessageList {

    @SerializedName("inAppMessages")
    private ArrayList<PendingInAppMessage> messages;

    public ArrayList<PendingInAppMessage> getMessages() {
        return messages;
    }
}

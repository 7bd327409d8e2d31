/*
 * Lists dialog button kinds, which Gson matches by their SerializedName strings. The constructor
 * ignores its hex code, so each constant carries only its name and ordinal.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public enum DialogButtonType {

    @SerializedName("indefinido")
    indefinido(0x000),
    @SerializedName("positive_button")
    positive_button(0x001),
    @SerializedName("negative_button")
    negative_button(0x002),
    @SerializedName("neutral_button")
    neutral_button(0x003),
    @SerializedName("anchor")
    anchor(0x004);

    private DialogButtonType(int buttonType) {}

}

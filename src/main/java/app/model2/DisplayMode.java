/*
 * Lists three display modes. Gson reads the JSON strings indefinido, dialog and web_view as these
 * constants.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public enum DisplayMode {
	@SerializedName("indefinido")
	indefinido( 0 ),
	@SerializedName("dialog")
	dialog( 1 ),
	@SerializedName("web_view")
	web_view( 2 );

	DisplayMode(int i) {

	}
}

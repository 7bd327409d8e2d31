/*
 * Gson fills the deep link and local name. getDeepLink returns an empty string instead of null.
 */
package app.model2;

import com.google.gson.annotations.SerializedName;

public class StoreLink {

	@SerializedName("deepLink")
	private String deepLink;

	@SerializedName("nomeLocal")
	private String localName;


	public String getDeepLink() {
		return deepLink == null ? "" : deepLink;
	}

}

/*
 * Reads the install referrer text saved in the CfgConfigGeral preferences, picks out the
 * utm_source, utm_medium, utm_campaign, utm_term and utm_content values, and returns them with the
 * raw referrer as JSON. Parsing happens once, in the constructor.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UtmTracker {

	private String source = null;
	private String medium = null;
	private String term = null;
	private String content = null;
	private String campaign = null;
	private String rawReferrer = null;


	public UtmTracker(Context context) {
		readInstallReferrer(context);
	}

	private void readInstallReferrer(Context context) {


		SharedPreferences sharedPreferences = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
		rawReferrer = sharedPreferences.getString("CfgInstallReference", null);

		if(!TextUtils.isEmpty(rawReferrer)) {

			// Decodes HTML entities first, so "utm_source=a&amp;utm_medium=b" becomes
			// "utm_source=a&utm_medium=b" and splits on the real separator. RawReferrer then holds
			// the decoded text.
			rawReferrer = Html.fromHtml(rawReferrer).toString();
			parseReferrer(rawReferrer);

		}



	}

	public static UtmTracker create( Context ctx ) {
		return new UtmTracker(ctx);
	}

	private void parseReferrer( String referrer ) {

		String[] pairs = referrer.split("&");

		for (String pair : pairs) {

			String[] keyValue = pair.split("=");

			// Skips pairs with no "=" or an empty value, because split drops the trailing empty
			// part of "utm_term=". A value containing "=" keeps only the text before its second
			// "=". Values are not URL-decoded, and a repeated key keeps its last value.
			if (keyValue.length < 2) {
				continue;
			}

			if (keyValue[0].equals("utm_source")) {
				source = keyValue[1];
			}
			else if (keyValue[0].equals("utm_medium")) {
				medium = keyValue[1];
			}
			else if (keyValue[0].equals("utm_campaign")) {
				campaign = keyValue[1];
			}
			else if (keyValue[0].equals("utm_term")) {
				term = keyValue[1];
			}
			else if (keyValue[0].equals("utm_content")) {
				content = keyValue[1];
			}
		}
	}


	public JSONObject toJson() throws JSONException {

		JSONObject innerObjectDois = new JSONObject();

		// org.json drops null values, so parameters that were absent are left out of the result.
		innerObjectDois.put("Utm_source", source);
		innerObjectDois.put("Utm_medium", medium);
		innerObjectDois.put("Utm_campaign", campaign);
		innerObjectDois.put("Utm_content", content);
		innerObjectDois.put("Utm_term", term);
		innerObjectDois.put("RawReferrer", rawReferrer);

		return innerObjectDois;
	}
}

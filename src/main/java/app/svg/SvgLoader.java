/*
 * Lazily created singleton with a fluent API: with builds a fresh request builder for an Activity,
 * and resize and load then configure it and start loads.
 */
package app.svg;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

public class SvgLoader {

	private static SvgLoader instance = null;

	private SvgRequestBuilder requestBuilder;

	public static SvgLoader getInstance(){
		if(instance == null) {
			instance = new SvgLoader();
		}

		return instance;
	}

	/**
	 * with must have been called first, because requestBuilder is assigned only there; resize must
	 * come before load to take effect.
	 */
	public SvgLoader load(String url, ImageView imageView){
		Uri uri = Uri.parse(url);
		requestBuilder.into(uri, imageView);
		return instance;
	}

	public SvgLoader resize(int width, int height){
		requestBuilder.setSize(width, height);
		return instance;
	}

	public SvgLoader with(Activity activity) {
		this.requestBuilder = new SvgRequestBuilder(activity);
		return instance;
	}
}

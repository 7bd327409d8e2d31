package app.svg;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import i.c.a.j.j.n;

import java.io.InputStream;

public class SvgRequestBuilder {

	private final Activity activity;

	private i.c.a.a<Uri, InputStream, SVG, PictureDrawable> svgRequest;

	public SvgRequestBuilder(Activity activity) {
		this.activity = activity;
		setup();
	}

	/**
	 * Builds the request once; later calls to into and setSize reuse and mutate this same object.
	 */
	private void setup() {
		i.c.a.a<Uri, InputStream, SVG, PictureDrawable> svgRequest = i.c.a.c
				.m(activity)
				.t(i.c.a.c.d(Uri.class, activity), InputStream.class)
				.c(Uri.class)
				.a(SVG.class)
				.A(new SvgDrawableTranscoder(), PictureDrawable.class);
				// Both decoder slots get SvgStreamDecoder, so either path parses the stream as
				// SVG.
				svgRequest.x(new n());
				svgRequest.g(new i.c.a.j.k.f.c<>(new SvgStreamDecoder()));
				svgRequest.i(new SvgStreamDecoder());
				svgRequest.a(android.R.anim.fade_in);
				svgRequest.q(new SvgLayerListener<Uri>());
		this.svgRequest = svgRequest;
	}

	public void into(Uri uri, ImageView imageView) {
		i.c.a.a<Uri, InputStream, SVG, PictureDrawable> load = this.svgRequest;
		// Set on every call to the shared request before the load starts with o.
		load.j(i.c.a.j.i.b.SOURCE);
		load.r(uri);
		load.o(imageView);
	}

	/**
	 * Size persists on the shared request for every later load.
	 */
	public void setSize(int width, int height){
		i.c.a.a<Uri, InputStream, SVG, PictureDrawable> svgRequest = this.svgRequest;
		svgRequest.u(width);
		svgRequest.k(height);
	}
}

/*
 * Wraps one Glide request builder set up for SVGs: each Uri is opened as a stream, parsed into an
 * SVG and transcoded to a PictureDrawable. The same builder is reused for every into call, so a
 * size set with setSize stays in effect for later loads.
 */
package app.svg;

import android.app.Activity;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;

import java.io.InputStream;

public class SvgRequestBuilder {

	private final Activity activity;

	private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> svgRequest;

	public SvgRequestBuilder(Activity activity) {
		this.activity = activity;
		setup();
	}

	private void setup() {
		// The stream model loader opens each Uri as an InputStream, SvgStreamDecoder parses it,
		// and SvgDrawableTranscoder renders it.
		GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> svgRequest = Glide
				.with(activity)
				.using(Glide.buildStreamModelLoader(Uri.class, activity), InputStream.class)
				.from(Uri.class)
				.as(SVG.class)
				.transcode(new SvgDrawableTranscoder(), PictureDrawable.class);
				// StreamEncoder writes the raw source stream to the disk cache, which fits the
				// SOURCE strategy applied in into.
				svgRequest.sourceEncoder(new StreamEncoder());
				// Cached source files are reopened as streams and parsed by the same SVG decoder,
				// so cached and fresh loads go through identical parsing.
				svgRequest.cacheDecoder(new FileToStreamDecoder<>(new SvgStreamDecoder()));
				svgRequest.decoder(new SvgStreamDecoder());
				svgRequest.animate(android.R.anim.fade_in);
				// Switches the ImageView's layer type depending on whether the load succeeds or
				// fails.
				svgRequest.listener(new SvgLayerListener<Uri>());
		this.svgRequest = svgRequest;
	}

	public void into(Uri uri, ImageView imageView) {
		GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> load = this.svgRequest;
		// Set on every call to the shared request before the load starts with into.
		load.diskCacheStrategy(DiskCacheStrategy.SOURCE);
		// load sets the Uri on the shared builder, and into then starts the request and binds it
		// to imageView.
		load.load(uri);
		load.into(imageView);
	}

	public void setSize(int width, int height){
		GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> svgRequest = this.svgRequest;
		// override sets the target size in pixels for this load and for every later load from this
		// builder.
		svgRequest.override(width, height);
	}
}

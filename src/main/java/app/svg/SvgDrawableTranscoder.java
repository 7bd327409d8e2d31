/*
 * Glide transcoder that turns a decoded SVG into a PictureDrawable. It renders the SVG once to a
 * Picture and wraps the resulting drawable in a SimpleResource.
 */
package app.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable> {

	@Override
	public Resource<PictureDrawable> transcode(Resource<SVG> toTranscode) {
		SVG svg = toTranscode.get();
		// The Picture records the SVG's drawing commands, and the PictureDrawable replays them
		// each time it is drawn.
		Picture picture = svg.renderToPicture();
		PictureDrawable drawable = new PictureDrawable(picture);
		return new SimpleResource<>(drawable);
	}

	@Override
	public String getId() {
		return "";
	}
}

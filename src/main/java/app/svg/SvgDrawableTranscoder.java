package app.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

import i.c.a.j.i.k_2;

/**
 * Renders the parsed SVG to a Picture and wraps it as a drawable.
 */
public class SvgDrawableTranscoder implements i.c.a.j.k.i.c<SVG, PictureDrawable> {

	@Override
	public k_2<PictureDrawable> a(k_2<SVG> toTranscode) {
		SVG svg = toTranscode.get();
		Picture picture = svg.renderToPicture();
		PictureDrawable drawable = new PictureDrawable(picture);
		return new i.c.a.j.k.c<>(drawable);
	}

	@Override
	public String getId() {
		// Returns an empty identifier.
		return "";
	}
}

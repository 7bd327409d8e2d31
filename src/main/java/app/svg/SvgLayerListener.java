/*
 * Glide listener that switches the target ImageView to a software layer when an SVG drawable is
 * ready, and back to no layer when loading fails. Both callbacks return false, so Glide still
 * carries out its normal handling of the result or the error.
 */
package app.svg;

import android.annotation.TargetApi;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SvgLayerListener<T> implements RequestListener<T, PictureDrawable> {

	@Override
	public boolean onException(Exception exception, T model, Target<PictureDrawable> target, boolean isFirstResource) {
		// The cast means this listener works only with ImageView-based targets; any other Target
		// throws ClassCastException.
		final ImageView view = ((ImageViewTarget<?>) target).getView();
		// setLayerType exists only from HONEYCOMB onward, hence the SDK check before calling it.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			view.setLayerType(ImageView.LAYER_TYPE_NONE, null);
		}
		return false;
	}

	@Override
	public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target, boolean isFromMemoryCache,
			boolean isFirstResource) {
		final ImageView view = ((ImageViewTarget<?>) target).getView();
		// Same SDK guard as in onException, here selecting the software layer for the ready
		// PictureDrawable.
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			view.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
		return false;
	}
}

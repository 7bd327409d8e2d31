package app.svg;

import android.annotation.TargetApi;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.widget.ImageView;

import i.c.a.n.h.j_2;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SvgLayerListener<T> implements i.c.a.n.d<T, PictureDrawable> {

	@Override
	public boolean a(Exception exception, T model, j_2<PictureDrawable> target, boolean isFirstResource) {
		// Assumes the target wraps an ImageView; any other target throws ClassCastException.
		final ImageView view = (ImageView) ((i.c.a.n.h.e_2) target).getView();
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			// On failure the view returns to no layer.
			view.setLayerType(ImageView.LAYER_TYPE_NONE, null);
		}
		return false;
	}

	@Override
	public boolean b(PictureDrawable resource, T model, j_2<PictureDrawable> target, boolean isFromMemoryCache,
			boolean isFirstResource) {
		final ImageView view = (ImageView) ((i.c.a.n.h.e_2) target).getView();
		if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
			// A software layer is set before showing a PictureDrawable. Returning false lets
			// normal handling continue.
			view.setLayerType(ImageView.LAYER_TYPE_SOFTWARE, null);
		}
		return false;
	}
}

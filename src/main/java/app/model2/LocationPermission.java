/*
 * Checks and requests location runtime permissions for an Android context.
 */
package app.model2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.evroren.celcoin.ClassesAuxiliares.LocationPermissions;

public class LocationPermission {

	public void setEnabled(boolean b) {

	}

	/**
	 * True only when both coarse and fine location are granted. If either one is missing, the
	 * result is false.
	 */
	public boolean hasLocationPermission(Context context) {
		return ((ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.ACCESS_COARSE_LOCATION )
				== PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(
				context,
				Manifest.permission.ACCESS_FINE_LOCATION )
				== PackageManager.PERMISSION_GRANTED));
	}

	public static LocationPermission create(Context context) {
		LocationPermission p = new LocationPermission();
		p.setEnabled(false);

		return p;
	}

	public void requestLocationPermission(Context context) {

		// The context must be an Activity, or this cast throws ClassCastException.
		Activity activity = (Activity) context;

		boolean fineLocation = LocationPermissions
				.hasFineLocationPermission(activity);

		// Unlike hasLocationPermission, this checks only fine location, through
		// LocationPermissions. It requests with code 1, and only when fine location is missing.
		if (!fineLocation) {
			LocationPermissions.requestLocationPermissions(
					activity,
					1);
		}
	}
}

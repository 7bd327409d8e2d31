package com.nornera.android.location.detection;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.EmulatorDetector;
import com.nornera.android.common.data.IrregularityDetector;
import com.nornera.android.common.data.PermissionProvider;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.PackageInfoProviderImpl;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.core.CoreComponentHolder;

import java.util.List;

/**
 * Location, Wi-Fi and sensor checks the detection code needs. Static helpers validate the host
 * app's setup; instance methods delegate to the injected environment provider and location filter.
 */
public class LocationPrerequisites
	implements
		LocationPermissions
{
	private final PermissionProvider environmentProvider;
	private final IrregularityDetector locationFilter;

	public static boolean isClientIdValid(Context context)
	{
		return Validator.clientId(CoreComponentHolder.getInstance(context));
	}

	public static void warnIfServiceMissing(Context context)
	{
		if(!isServiceDeclared(context))
		{
			DevLogger.w("Missing optional Service: " + LocationService.class.getName() +
					". It's recommended to include the service in your AndroidManifest file for better performance");
		}
	}

	/**
	 * Only logs warnings and never throws, so a missing permission degrades behaviour instead of
	 * stopping startup.
	 */
	public static void warnIfPermissionsMissing(Context context)
	{

		if(!hasAccessWifiStatePermission())
		{
			DevLogger.w("Missing optional permission: " + Manifest.permission.ACCESS_WIFI_STATE +
					". It's recommended to include the permission in your AndroidManifest file for better performance");
		}

		if(!hasChangeWifiStatePermission())
		{
			DevLogger.w("Missing optional permission: " + Manifest.permission.CHANGE_WIFI_STATE +
					". It's recommended to include the permission in your AndroidManifest file for better performance");
		}

		// The fine/coarse location check runs only below Android M (API 23). On M and later these
		// permissions are granted at runtime, so a manifest check alone would not reflect the real
		// state.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			if (!Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
					&& !Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				DevLogger.w(
						"Missing optional permission: " + Manifest.permission.ACCESS_FINE_LOCATION +
								" | " + Manifest.permission.ACCESS_COARSE_LOCATION +
								". It's recommended to include either permission in your" +
								" AndroidManifest file for better performance");
			}
		}
	}

	/**
	 * Validator.manifest runs first. The two warning helpers only log, so they run last.
	 */
	public static void validateManifest(Context context)
	{
		Validator.manifest(context);
		warnIfPermissionsMissing(context);
		warnIfServiceMissing(context);
	}

	private static boolean isServiceDeclared(Context context)
	{
		PackageInfoProviderImpl packageInfoProvider = new PackageInfoProviderImpl(context);
		return packageInfoProvider.hasService(LocationService.class);
	}

	/**
	 * Reads the granted state from the current session state, not from the manifest, so the result
	 * can change during the app's lifetime.
	 */
	public static boolean hasAccessWifiStatePermission()
	{
		return ComponentLocator.getSessionState().isAccessWifiStateGranted();
	}

	public static boolean hasChangeWifiStatePermission()
	{
		return ComponentLocator.getSessionState().isChangeWifiStateGranted();
	}

	@Override
	public boolean isWifiScanEnabled()
	{
		return environmentProvider.isWifiScanEnabled();
	}

	@Override
	public boolean isLocationEnabled()
	{
		return environmentProvider.isLocationEnabled();
	}

	@Override
	public boolean isGpsEnabled()
	{
		return environmentProvider.isGpsEnabled();
	}

	@Override
	public List<String> getProviderNames()
	{
		return environmentProvider.getProviderNames();
	}

	@Override
	public boolean isAndroid28OrAbove()
	{
		return Validator.isAboveOrEqualsAndroid28();
	}

	@Override
	public boolean isChangeWifiStateAllowed()
	{
		return hasChangeWifiStatePermission();
	}

	@Override
	public boolean isProviderEnabled(String provider)
	{
		return environmentProvider.isProviderEnabled(provider);
	}

	@Override
	public boolean isNetworkScanEnabled()
	{
		return environmentProvider.isNetworkScanEnabled();
	}

	@Override
	public boolean isSensorAvailable()
	{
		return environmentProvider.isSensorAvailable();
	}

	@Override
	public boolean matchesLocationFilter(Location location)
	{
		// True only when the MOCK_FLAG bit is set in the detector's bit mask; any other bits in
		// the result are ignored.
		return (locationFilter.evaluateMockLocation(location) & EmulatorDetector.MOCK_FLAG) > 0L;
	}

	@Override
	public boolean isValidCoordinate(Location location)
	{
		// A null location counts as invalid rather than raising an exception.
		return location != null && GeoUtils.isValidCoordinate(location.getLatitude(), location.getLongitude());
	}

	@Override
	public boolean isPassiveEnabled() {
		return environmentProvider.isPassiveEnabled();
	}

	@Override
	public boolean isScanThrottled() {
		return environmentProvider.isScanThrottled();
	}

	/**
	 * Sets the shared application context as a side effect of construction. Fields left unset on
	 * the builder stay null, and the delegating methods would then fail on first use.
	 */
	private LocationPrerequisites(LocationPrerequisitesBuilder builder)
	{
		AppContext.setContext(builder.context);
		environmentProvider = builder.environmentProvider;
		locationFilter = builder.locationFilter;
	}

	public static class LocationPrerequisitesBuilder
	{
		private Context context;
		private PermissionProvider environmentProvider;
		private IrregularityDetector locationFilter;

		public LocationPrerequisitesBuilder setContext(Context context)
		{
			this.context = context;
			return this;
		}

		public LocationPrerequisitesBuilder setEnvironmentProvider(PermissionProvider environmentProvider)
		{
			this.environmentProvider = environmentProvider;
			return this;
		}

		public LocationPrerequisitesBuilder setLocationFilter(IrregularityDetector locationFilter)
		{
			this.locationFilter = locationFilter;
			return this;
		}

		public LocationPrerequisites build()
		{
			return new LocationPrerequisites(this);
		}
	}
}

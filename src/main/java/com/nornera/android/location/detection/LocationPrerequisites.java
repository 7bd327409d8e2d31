/*
 * Answers permission and location checks for the location code. Static helpers check the host app:
 * validateManifest runs Validator.manifest and then only logs developer warnings for missing
 * optional Wi-Fi permissions, missing location permissions on pre-M devices, and an undeclared
 * LocationService. Instance methods delegate to the PermissionProvider and IrregularityDetector
 * passed in through the builder, plus a coordinate check. The static Wi-Fi checks, and
 * isChangeWifiStateAllowed with them, use the provider from ComponentLocator, not the builder's
 * one.
 */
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

public class LocationPrerequisites
	implements
		LocationPermissions
{
	/**
	 * Source of every instance permission answer except isChangeWifiStateAllowed.
	 */
	private final PermissionProvider environmentProvider;
	/**
	 * Returns a flag mask for a location; only its mock bit is read here.
	 */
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
	 * Only logs. The context is used only for the pre-M location check, while the Wi-Fi checks go
	 * through ComponentLocator.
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

		// The location warning applies only below Android M, and only when Validator reports
		// neither fine nor coarse location enabled.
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

	public static void validateManifest(Context context)
	{
		// Runs the manifest validation before the warnings about optional items.
		Validator.manifest(context);
		warnIfPermissionsMissing(context);
		warnIfServiceMissing(context);
	}

	private static boolean isServiceDeclared(Context context)
	{
		// Builds a new package info provider on each call to look up whether LocationService is
		// declared.
		PackageInfoProviderImpl packageInfoProvider = new PackageInfoProviderImpl(context);
		return packageInfoProvider.hasService(LocationService.class);
	}

	public static boolean hasAccessWifiStatePermission()
	{
		return ComponentLocator.getPermissionProvider().hasWifiStatePermission();
	}

	public static boolean hasChangeWifiStatePermission()
	{
		return ComponentLocator.getPermissionProvider().hasChangeWifiStatePermission();
	}

	@Override
	public boolean isGranted()
	{
		return environmentProvider.hasLocationAccess();
	}

	/**
	 * True when activity recognition may not be used.
	 */
	@Override
	public boolean isDenied()
	{
		return !environmentProvider.hasActivityRecognitionPermission();
	}

	/**
	 * Wake-ups need location access in the background as well.
	 */
	@Override
	public boolean isAllowed()
	{
		// Requires both general location access and the background permission; if either is
		// missing the result is false.
		return environmentProvider.hasLocationAccess() && environmentProvider.hasBackgroundLocationPermission();
	}

	@Override
	public boolean isFineLocationAllowed()
	{
		return environmentProvider.hasFineLocationPermission();
	}

	@Override
	public boolean isCoarseLocationAllowed()
	{
		// Fine location counts as coarse as well, so either permission satisfies this check.
		return environmentProvider.hasCoarseLocationPermission() || environmentProvider.hasFineLocationPermission();
	}

	@Override
	public boolean isChangeWifiStateAllowed()
	{
		return hasChangeWifiStatePermission();
	}

	@Override
	public boolean hasBootCompletedPermission()
	{
		return environmentProvider.hasBootCompletedPermission();
	}

	@Override
	public boolean hasBackgroundLocationPermission()
	{
		return environmentProvider.hasBackgroundLocationPermission();
	}

	@Override
	public boolean hasFineLocationPermission()
	{
		return environmentProvider.hasFineLocationPermission();
	}

	/**
	 * The permissions the manifest requests, or null when there are none.
	 */
	@Override
	public List<String> getDeclaredPermissions()
	{
		return environmentProvider.getGrantedPermissions();
	}

	@Override
	public boolean isMockLocation(Location location)
	{
		// Masks the detector's result with MOCK_FLAG: any set bit there makes the location count
		// as mock, and other flags are ignored.
		return (locationFilter.evaluateMockLocation(location) & EmulatorDetector.MOCK_FLAG) > 0L;
	}

	@Override
	public boolean isAllowed(Location location)
	{
		// A null location is rejected before its coordinates are read, so null yields false rather
		// than an exception.
		return location != null && GeoUtils.isValidCoordinate(location.getLatitude(), location.getLongitude());
	}

	private LocationPrerequisites(LocationPrerequisitesBuilder builder)
	{
		// The builder's context is handed to AppContext as part of construction; it is null if
		// setContext was never called.
		AppContext.setContext(builder.context);
		environmentProvider = builder.environmentProvider;
		locationFilter = builder.locationFilter;
	}

	/**
	 * Setters chain, and none is required or checked, so an unset collaborator stays null and any
	 * instance method that uses it throws a NullPointerException.
	 */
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

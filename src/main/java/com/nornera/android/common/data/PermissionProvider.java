package com.nornera.android.common.data;

import java.util.List;

/**
 * Permission queries for the SDK components; register() starts following the app state, on which
 * the location answers depend.
 */
public interface PermissionProvider
{
    void register();

    List<String> getGrantedPermissions();

    boolean hasLocationAccess();

    boolean hasPreciseLocationAccess();

    boolean hasBackgroundLocationPermission();

    boolean hasWriteExternalStoragePermission();

    boolean hasActivityRecognitionPermission();

    boolean hasBluetoothPermission();

    boolean hasWifiStatePermission();

    boolean hasBootCompletedPermission();

    boolean hasCoarseLocationPermission();

    boolean hasFineLocationPermission();

    boolean hasReadExternalStoragePermission();

    boolean hasChangeWifiStatePermission();

    boolean isWriteExternalStorageListed();

    boolean isPermissionGranted(String permission);

    boolean checkPermission(String permission);
}

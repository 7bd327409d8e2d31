/*
 * Answers permission questions by checking single Android permissions through Validator and
 * combining them according to API level and app state. The app state arrives in AppStateEvent
 * messages on the event bus, and register must be called to subscribe. Until an event arrives
 * appState is null, so location checks take the branch that accepts coarse access. The constructor
 * also stores the context in AppContext, which every checkPermission call reads.
 */
package com.nornera.android.common.data;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.Validator;
import com.nornera.android.common.core.CommonModules;

import java.util.Arrays;
import java.util.List;

public class PermissionChecker implements PermissionProvider {

    private static final String ACTIVITY_RECOGNITION_PERMISSION =
            "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
    /**
     * Holds the last state string from an AppStateEvent. The location checks compare it with
     * "BACKGROUND" and "FOREGROUND" and treat any other value, including null, as no known state.
     */
    String appState;
    private final EventBus eventBus;
    protected EventSubscription<AppStateEvent> activityStateSubscriber;

    public PermissionChecker(Context context, EventBus eventBus) {
        AppContext.setContext(context);
        this.eventBus = eventBus;
        this.activityStateSubscriber = new EventSubscription<>(
                CommonModules.EVENTS, PermissionChecker.class.getSimpleName(), new EventHandler<AppStateEvent>() {
            @Override public void handle(AppStateEvent event) {
                PermissionChecker.this.appState = event.getState();
            }
        });
    }

    @Override public void register() {
        eventBus.subscribe(AppStateEvent.class, activityStateSubscriber);
    }

    /**
     * Wraps the provider's getRequestedPermissions array in a fixed-size list backed by that
     * array, or returns null when the array is null.
     */
    @Override public List<String> getGrantedPermissions() {
        String[] grantedPermissionsArray = ComponentLocator.getPackageInfoProvider().getRequestedPermissions();
        List<String> grantedPermissionsList = null;
        if (grantedPermissionsArray != null) {
            grantedPermissionsList = Arrays.asList(grantedPermissionsArray);
        }
        return grantedPermissionsList;
    }

    /**
     * On API 29 and above the result depends on app state. In the background it needs precise plus
     * background access, and in the foreground precise access alone. Otherwise (older devices or
     * unknown state), either precise or coarse access is enough.
     */
    @Override public boolean hasLocationAccess() {
        if (Validator.isAboveOrEqualsAndroid29() && "BACKGROUND".equals(appState)) {
            return hasPreciseLocationAccess() && hasBackgroundLocationPermission();
        } else if (Validator.isAboveOrEqualsAndroid29() && "FOREGROUND".equals(appState)) {
            return hasPreciseLocationAccess();
        } else {
            return hasPreciseLocationAccess() || hasCoarseLocationPermission();
        }
    }

    /**
     * In the background on API 29 and above, fine location alone is not enough; background
     * location is also required.
     */
    @Override public boolean hasPreciseLocationAccess() {
        if (Validator.isAboveOrEqualsAndroid29() && "BACKGROUND".equals(appState)) {
            return hasFineLocationPermission() && hasBackgroundLocationPermission();
        } else {
            return hasFineLocationPermission();
        }
    }

    /**
     * Before API 29 no separate background location permission exists, so it is reported as held.
     */
    @Override public boolean hasBackgroundLocationPermission() {
        if (Validator.isAboveOrEqualsAndroid29()) {
            return checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        } else {
            return true;
        }
    }

    @Override public boolean hasWriteExternalStoragePermission() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Checks the Play services activity recognition permission string on every API level. On API
     * 29 and above, the platform permission must also pass.
     */
    @Override public boolean hasActivityRecognitionPermission() {
        if (Validator.isAboveOrEqualsAndroid29()) {
            return checkPermission(ACTIVITY_RECOGNITION_PERMISSION) &&
                    checkPermission(android.Manifest.permission.ACTIVITY_RECOGNITION);
        } else {
            return checkPermission(ACTIVITY_RECOGNITION_PERMISSION);
        }
    }

    @Override public boolean hasBluetoothPermission() {
        return checkPermission(Manifest.permission.BLUETOOTH) && checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    @Override public boolean hasWifiStatePermission() {
        return checkPermission(Manifest.permission.ACCESS_WIFI_STATE);
    }

    @Override public boolean hasBootCompletedPermission() {
        return checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
    }

    @Override public boolean hasCoarseLocationPermission() {
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override public boolean hasFineLocationPermission() {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override public boolean hasReadExternalStoragePermission() {
        return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override public boolean hasChangeWifiStatePermission() {
        return checkPermission(Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * Looks the permission up in the list from getGrantedPermissions rather than calling
     * checkPermission.
     */
    @Override public boolean isWriteExternalStorageListed() {
        List<String> grantedPermissions = getGrantedPermissions();
        return grantedPermissions != null && grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true without checking.
     */
    @Override public boolean isPermissionGranted(String permission) {
        return (Validator.isBelowAndroid23() || checkPermission(permission));
    }

    /**
     * Uses the context stored in AppContext rather than one held by this object.
     */
    @Override public boolean checkPermission(String permission) {
        return Validator.isPermissionEnabled(AppContext.get(), permission);
    }
}

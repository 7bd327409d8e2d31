package com.nornera.android.core.private_;

import android.app.Service;
import android.content.Intent;

import java.util.List;
import java.util.Set;

public interface PackageInfoProvider
{

    public AppPackageInfo getPackageInfo();

    public String getSignatureHash();

    /**
     * May return null when the package requests no permissions or the lookup fails.
     */
    public String[] getRequestedPermissions();

    /**
     * Null when the installer is unknown or the lookup fails.
     */
    public String getInstallerPackageName();

    /**
     * Null when the app has no launchable activity.
     */
    public Intent getLaunchIntent();

    /**
     * Get enabled component names from AndroidManifest including Activities, Services, Content Providers and Broadcast Receivers
     *
     * @return List containing all enabled component names or null on failure
     */
    public List<String> getComponentNames();

    /**
     * Check if a Service of the given class can be resolved.
     *
     * @param serviceClass the service class to look up
     * @return true if at least one matching service was found
     */
    public boolean hasService(Class<? extends Service> serviceClass);

    /**
     * Check if it's possible to launch a package by its package name.
     *
     * @param packageName PackageName to check
     * @return true in case of can be launched, or false if it cannot be launched
     */
    public boolean canLaunchPackage(String packageName);

    /**
     * Checks if the device contains an Activity that can resolve an specific Intent.
     *
     * @param intent the intent to resolve
     * @return true if at least one matching activity was found
     */
    public boolean hasActivity(Intent intent);

    /**
     * Get all the package names installed in the device.
     *
     * @param excludeSystemApps true to leave out system packages
     * @return A set of package names or null if an unsuspected error occurs. On Android 11 and above without the
     * QUERY_ALL_PACKAGES permission this method returns null.
     */
    public Set<String> getPackageNames(boolean excludeSystemApps);

    /**
     * Get information for all installed packages.
     *
     * @param excludeSystemApps true to leave out system packages
     * @return List containing all installed packages or null on failure
     */
    public List<AppPackageInfo> getInstalledPackageInfos(boolean excludeSystemApps);

    /**
     * Get packages names that have a permission in common.
     *
     * @param permission Permission name
     * @return A list of package names or null if an unsuspected error occurs. On Android 11 and above without the
     * QUERY_ALL_PACKAGES permission this method returns null.
     */
    public List<String> getPackagesWithPermission(String permission);

}

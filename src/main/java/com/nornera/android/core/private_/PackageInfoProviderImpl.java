/*
 * Answers package-manager questions about this application and other installed packages, using the
 * PackageManager and package name taken from the Context at construction. The constructor also
 * stores that Context in AppContext for the methods that need one later. The app's own package
 * info, signing-certificate hash and requested permissions are each cached in an AtomicReference
 * after the first non-null result. compareAndSet there lets a concurrent duplicate lookup lose to
 * whichever finished first. Most lookups catch every Throwable and return null, and nulls are not
 * cached, so a failed lookup is retried on the next call. Listing other packages returns null when
 * lacksQueryAllPackagesPermission is true.
 */
package com.nornera.android.core.private_;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.HexUtils;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class PackageInfoProviderImpl implements PackageInfoProvider
{

    private static final String TAG = Logger.getTag(PackageInfoProviderImpl.class);

    /**
     * Requests the base package info with no extra sections, which is all toPackageInfo reads.
     */
    final static int DEFAULT_FLAGS = 0;
    private final PackageManager packageManager;
    private final String packageName;

    private final AtomicReference<AppPackageInfo> cachedPackageInfo;
    private final AtomicReference<String> cachedSignatureHash;
    private final AtomicReference<String[]> cachedPermissions;

    public PackageInfoProviderImpl(Context context)
    {
        // The context is stored globally first, because hasService, canLaunchPackage and the
        // permission check read it back through AppContext.get().
        AppContext.setContext(context);
        packageManager = context.getPackageManager();
        packageName = context.getPackageName();

        cachedPackageInfo = new AtomicReference<>();
        cachedSignatureHash = new AtomicReference<>();
        cachedPermissions = new AtomicReference<>();
    }

    @Override
    public AppPackageInfo getPackageInfo()
    {
        try
        {
            AppPackageInfo requestedPackageInfo = cachedPackageInfo.get();

            if (requestedPackageInfo == null)
            {
                PackageInfo systemPackageInfo = packageManager.getPackageInfo(packageName, DEFAULT_FLAGS);
                requestedPackageInfo = toPackageInfo(systemPackageInfo);
                // If another thread cached a value first, that value is kept and returned instead
                // of this one.
                cachedPackageInfo.compareAndSet(null, requestedPackageInfo);
                requestedPackageInfo = cachedPackageInfo.get();
            }

            return requestedPackageInfo;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    @Override
    @SuppressLint("PackageManagerGetSignatures")
    public String getSignatureHash()
    {
        try {

            String requestedSignatureHash = cachedSignatureHash.get();

            if (requestedSignatureHash == null) {

                Signature[] packageSignatures;

                // From Android 9 (API 28) signatures come from SigningInfo; older versions use the
                // signatures field.
                if (Validator.isAboveOrEqualsAndroid28()) {

                    SigningInfo signingInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                            .signingInfo;
                    // With several current signers, their set is used; with a single signer, the
                    // signing certificate history is used instead, which can include rotated
                    // certificates.
                    if (signingInfo.hasMultipleSigners()) {
                        packageSignatures = signingInfo.getApkContentsSigners();
                    } else {
                        packageSignatures = signingInfo.getSigningCertificateHistory();
                    }

                } else {
                    packageSignatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                }

                // Only the first signature is hashed; a null or empty array returns null and
                // caches nothing.
                if (packageSignatures != null && packageSignatures.length != 0) {
                    // The hash is SHA-1 over the certificate bytes, hex-encoded by HexUtils.
                    MessageDigest digest = MessageDigest.getInstance("SHA-1");
                    digest.update(packageSignatures[0].toByteArray());
                    cachedSignatureHash.compareAndSet(null, HexUtils.toHexString(digest.digest()));
                    requestedSignatureHash = cachedSignatureHash.get();
                } else {
                    return null;
                }

            }

            return requestedSignatureHash;
        } catch(Throwable e) {
            // any failure yields null
        }
        return null;
    }

    @Override
    public String[] getRequestedPermissions()
    {
        try
        {
            String[] requestedPermissions = cachedPermissions.get();

            if (requestedPermissions == null)
            {
                int flags = PackageManager.GET_PERMISSIONS;
                PackageInfo packageInfo = packageManager.getPackageInfo(this.packageName, flags);
                // If requestedPermissions is null, compareAndSet stores nothing, so this call
                // returns null and the next call queries again.
                cachedPermissions.compareAndSet(null, packageInfo.requestedPermissions);
                requestedPermissions = cachedPermissions.get();
            }

            // The cached array is returned as is, so changes a caller makes to it are seen by
            // later calls.
            return requestedPermissions;
        }
        catch (Throwable e)
        {
            // any failure yields null
        }
        return null;
    }

    @Override
    public String getInstallerPackageName()
    {
        try
        {
            // Android 11 (API 30) and later read the installer from InstallSourceInfo; earlier
            // versions use getInstallerPackageName.
            if(Validator.isAboveOrEqualsToAndroid30()){
                return packageManager.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                return packageManager.getInstallerPackageName(packageName);
            }
        }
        catch (Throwable e)
        {
            // any failure yields null
        }
        return null;
    }

    @Override
    public Intent getLaunchIntent()
    {
        // Not wrapped in try, so PackageManager errors reach the caller; the result is null when
        // the package has no launchable activity.
        return packageManager.getLaunchIntentForPackage(packageName);
    }

    @Override
    public List<String> getComponentNames()
    {
        try
        {
            // GET_DISABLED_COMPONENTS includes components marked disabled, so the isEnabled filter
            // below alone decides which names are kept.
            PackageInfo componentsInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS);

            // The arrays are merged in the order activities, services, providers, receivers, and a
            // null array is skipped.
            List<ComponentInfo> components = new ArrayList<ComponentInfo>();
            ActivityInfo[] activities = componentsInfo.activities;
            if (activities != null && activities.length > 0)
            {
                Collections.addAll(components, activities);
            }

            ServiceInfo[] services = componentsInfo.services;
            if (services != null && services.length > 0)
            {
                Collections.addAll(components, services);
            }

            ProviderInfo[] providers = componentsInfo.providers;
            if (providers != null && providers.length > 0)
            {
                Collections.addAll(components, providers);
            }

            ActivityInfo[] receivers = componentsInfo.receivers;
            if (receivers != null && receivers.length > 0)
            {
                Collections.addAll(components, receivers);
            }

            List<String> enabledComponents = new ArrayList<String>();
            for (ComponentInfo component : components) {
                // A component counts only if ComponentInfo.isEnabled reports it and its
                // application as enabled; an app with none yields an empty list, not null.
                if (component.isEnabled()) {
                    enabledComponents.add(component.name);
                }
            }

            return enabledComponents;
        }
        catch (Throwable e)
        {
            // any failure yields null
        }
        return null;
    }

    // True on Android 11+ when QUERY_ALL_PACKAGES has not been granted
    boolean lacksQueryAllPackagesPermission(){
        return Validator.isAboveOrEqualsToAndroid30() && !Validator.isPermissionEnabled(AppContext.get(), Manifest.permission.QUERY_ALL_PACKAGES);
    }

    @Override
    public boolean hasService(Class<? extends Service> serviceClass)
    {
        // The intent names the class explicitly, so only a service with that class name can match.
        Intent intent = new Intent(AppContext.get(), serviceClass);
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfoList.isEmpty();
    }

    @Override
    public boolean canLaunchPackage(String packageName)
    {
        // A null name gives false without building an intent; otherwise the launch intent from
        // IntentUtils must resolve to an activity.
        return packageName != null && hasActivity(IntentUtils.createLaunchIntent(AppContext.get(), packageName));
    }

    @Override
    public boolean hasActivity(Intent intent)
    {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the same rule
        // startActivity applies to implicit intents.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfoList.isEmpty();
    }

    @Override
    public Set<String> getPackageNames(boolean excludeSystemApps)
    {
        // A null from getInstalledPackageInfos, whether from the missing permission or a failure,
        // is passed through.
        List<AppPackageInfo> packages = getInstalledPackageInfos(excludeSystemApps);
        if (packages != null)
        {
            return toPackageNames(packages);
        }
        return null;
    }

    private Set<String> toPackageNames(List<AppPackageInfo> packages)
    {
        // A set keeps a name that appears twice only once.
        Set<String> names = new HashSet<>();
        for (AppPackageInfo info : packages)
        {
            names.add(info.getPackageName());
        }
        return names;
    }

    @Override
    public List<AppPackageInfo> getInstalledPackageInfos(boolean excludeSystemApps)
    {
        // Checked before the query, so on Android 11+ without the permission the caller gets null
        // rather than a list narrowed by package visibility.
        if(lacksQueryAllPackagesPermission()){
            return null;
        }
        try
        {
            List<AppPackageInfo> packages = new ArrayList<>();
            List<PackageInfo> systemInstallPackages = packageManager.getInstalledPackages(DEFAULT_FLAGS);
            for (PackageInfo systemPackage : systemInstallPackages)
            {
                AppPackageInfo packageInfo = toPackageInfo(systemPackage);
                // System packages are those toPackageInfo found flagged with FLAG_SYSTEM.
                if (excludeSystemApps && packageInfo.isSystemApp())
                {
                    continue;
                }
                packages.add(packageInfo);
            }
            return packages;
        }
        catch (Throwable e)
        {
            // any failure yields null
        }
        return null;
    }

    private AppPackageInfo toPackageInfo(PackageInfo systemPackageInfo)
    {
        // A null input gives a null result.
        if (systemPackageInfo == null)
        {
            return null;
        }

        long versionCode = getVersionCode(systemPackageInfo);

        ApplicationInfo applicationInfo = systemPackageInfo.applicationInfo;
        // A missing ApplicationInfo makes both flags false; flags with only FLAG_ALLOW_BACKUP set
        // give allowBackup true and isSystemApp false.
        boolean allowBackup = (applicationInfo != null)
                && ((applicationInfo.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0);

        boolean isSystemApp = applicationInfo != null
                && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;

        return AppPackageInfo.builder()
                .setPackageName(systemPackageInfo.packageName)
                .setVersionName(systemPackageInfo.versionName)
                .setVersionCode(versionCode)
                .setFirstInstallTime(systemPackageInfo.firstInstallTime)
                .setLastUpdateTime(systemPackageInfo.lastUpdateTime)
                .setBackupAllowed(allowBackup)
                .setSystemApp(isSystemApp)
                .build();
    }

    @Override
    public List<String> getPackagesWithPermission(String permission)
    {
        if(lacksQueryAllPackagesPermission()){
            return null;
        }
        try
        {
            List<String> packages = new ArrayList<>();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in.
            List<PackageInfo> systemInstallPackages = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            for (PackageInfo packageInfo : systemInstallPackages)
            {
                String[] requestedPermissions = packageInfo.requestedPermissions;

                // Packages that request nothing or have no name are skipped.
                if (requestedPermissions == null || packageInfo.packageName == null)
                {
                    continue;
                }

                for (String requestedPermission : requestedPermissions)
                {
                    // Matching is exact and case-sensitive, and a null permission never matches,
                    // giving an empty list; break adds each package at most once.
                    if (requestedPermission.equals(permission))
                    {
                        packages.add(packageInfo.packageName);
                        break;
                    }
                }
            }
            return packages;
        }
        catch (Throwable e)
        {
            // any failure yields null
        }
        return null;
    }

    private long getVersionCode(PackageInfo systemPackageInfo)
    {
        // From Android 9 (API 28) the long version code carries the major version in its upper 32
        // bits; earlier versions widen the int field.
        if (Validator.isAboveOrEqualsAndroid28())
        {
            return systemPackageInfo.getLongVersionCode();
        }
        else
        {
            return systemPackageInfo.versionCode;
        }
    }
}

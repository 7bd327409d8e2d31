/*
 * Builds one IrregularityEvidence snapshot per collectEvidence call from Build constants, package
 * manager queries, the getprop and mount shell commands, PATH lookups, file-existence checks and
 * telephony info. The configured lists (root package names, root-only package names, getprop
 * lines, paths that should not be mounted read-write, root file paths) are matched against what
 * the device reports, and only the matches are recorded. The command and package readers return
 * null when the underlying lookup fails, and an empty list when it works but finds nothing.
 * Instances come only from the Builder, which checks all nine inputs and puts the context into the
 * shared AppContext.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.private_.AppPackageInfo;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class EvidenceCollector implements IrregularityEvidenceCollector
{

    /**
     * Permission used to detect mock location apps
     */
    static final String MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";

    private final Runtime runtime;
    private final PackageInfoProvider packageManagerHelper;
    private final TelephonyInfoProvider telephonyInfoCollector;

    /**
     * API 21 and above report the full ABI list; older devices give a two-element list of the
     * primary and secondary ABI.
     */
    private List<String> getSupportedAbis()
    {
        if (Validator.isAboveOrEqualsToAndroid21())
        {
            return Arrays.asList(Build.SUPPORTED_ABIS);
        }
        else
        {
            return Arrays.asList(new String[]{
                    Build.CPU_ABI,
                    Build.CPU_ABI2
            });
        }
    }

    /**
     * Package names that only run on rooted devices
     */
    private final List<String> rootOnlyPackageNames;

    /**
     * Lines of the getprop output indicating a rooted build
     */
    private final List<String> rootProperties;

    /**
     * List of paths that shouldn't be writable
     */
    private final List<String> unwritablePaths;

    /**
     * List of package names related to root access
     */
    private final List<String> appPackageNames;

    /**
     * Paths of files related to root access
     */
    private final List<String> rootFiles;


    /**
     * The \A delimiter matches only the start of input, so next() returns the whole output as one
     * token, which is then split into lines. Any exception, such as an exec failure or the
     * NoSuchElementException from empty output, yields null.
     */
    private String[] readGetprop()
    {
        String result[] = null;

        try
        {
            Process process = runtime.exec("getprop");
            InputStream is = process.getInputStream();

            if (is == null)
            {
                return null;
            }

            Scanner s = new Scanner(is).useDelimiter("\\A");
            String scriptOutput = s.next();

            result = scriptOutput.split("\n");
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * Same reading scheme as readGetprop, applied to the output of mount; failures yield null.
     */
    private String[] readMounts()
    {
        String result[] = null;

        try
        {
            Process process = runtime.exec("mount");
            InputStream is = process.getInputStream();

            if (is == null)
            {
                return null;
            }

            Scanner s = new Scanner(is).useDelimiter("\\A");
            String scriptOutput = s.next();
            result = scriptOutput.split("\n");
        }
        catch (Exception e)
        {
        }

        return result;
    }

    @Override
    public IrregularityEvidence collectEvidence()
    {
        // Each call re-runs both shell commands, every file check and the package scans, so this
        // is relatively expensive and nothing is cached.
        String appSignature = packageManagerHelper.getSignatureHash();

        AppPackageInfo info = packageManagerHelper.getPackageInfo();

        String appVersionName = null;
        Long appVersionCode = null;

        if (info != null)
        {
            appVersionName = info.getVersionName();
            appVersionCode = info.getVersionCode();
        }

        // The serial is read only below API 26; on newer devices it stays null.
        String serial = null;

        if (!Validator.isAboveOrEqualsAndroid26())
        {
            serial = Build.SERIAL;
        }

        return new IrregularityEvidence.IrregularityEvidenceBuilder()
                .setAppsWithFakeLocationPermission(getMockPermissionPackages())
                .setRootFiles(getRootFiles())
                .setPathsWithSu(getSuPaths())
                .setRootOnlyPackages(getRootOnlyPackages())
                .setRootPackages(getAppPackages())
                .setSuspectWritablePaths(getWritablePaths())
                .setSuspectSystemProperties(getRootProperties())
                .setSupportedAbis(getSupportedAbis())
                .setTelephonyInfo(telephonyInfoCollector.getTelephonyInfo())
                .setInstallerPackageName(getSystemIdentifier())
                .setBoard(Build.BOARD)
                .setFingerprint(Build.FINGERPRINT)
                .setBootloader(Build.BOOTLOADER)
                .setBrand(Build.BRAND)
                .setDevice(Build.DEVICE)
                .setProduct(Build.PRODUCT)
                .setModel(Build.MODEL)
                .setBuildTags(Build.TAGS)
                .setHardware(Build.HARDWARE)
                .setManufacturer(Build.MANUFACTURER)
                .setHost(Build.HOST)
                .setBuildId(Build.ID)
                .setRadio(Build.getRadioVersion())
                .setSerial(serial)
                .setUser(Build.USER)
                .setAppSignature(appSignature)
                .setAppVersionName(appVersionName)
                .setAppVersionCode(appVersionCode)
                .build();
    }

    /**
     * Installed packages that appear in the configured root-package list, or null when the
     * installed-package set is unavailable.
     */
    List<String> getAppPackages()
    {
        return filterKnownPackages(appPackageNames);
    }

    List<String> getRootOnlyPackages()
    {
        return filterKnownPackages(rootOnlyPackageNames);
    }

    List<String> getMockPermissionPackages()
    {
        return packageManagerHelper.getPackagesWithPermission(MOCK_LOCATION_PERMISSION);
    }

    String getSystemIdentifier()
    {
        return packageManagerHelper.getInstallerPackageName();
    }

    /**
     * Each getprop line must equal a configured entry exactly, spacing and brackets included, to
     * be kept. Returns null when the command failed, so callers can tell that case apart from an
     * empty list meaning nothing matched.
     */
    List<String> getRootProperties()
    {
        List<String> props = new ArrayList<>();

        String properties[] = readGetprop();
        if (properties == null)
        {
            return null;
        }

        for (String prop : properties)
        {
            if (rootProperties.contains(prop))
            {
                props.add(prop);
            }
        }

        return props;
    }

    /**
     * Each mount line is split on single spaces; field 1 is the mount point and field 3 the
     * comma-separated options. For example, "/dev/block/sda /system ext4 rw,seclabel 0 0" gives
     * mount point "/system" and options containing "rw", so "/system" is recorded if configured.
     * Lines with fewer than four fields are skipped, and a path mounted twice read-write is added
     * twice.
     */
    List<String> getWritablePaths()
    {
        List<String> writablePaths = new ArrayList<>();

        String linesMount[] = readMounts();
        if (linesMount == null)
        {
            return null;
        }

        for (String line : linesMount)
        {
            String args[] = line.split(" ");
            if (args.length >= 4)
            {
                String mountPoint = args[1];
                String mountOptions[] = args[3].split(",");

                for (String p : unwritablePaths)
                {
                    // The path match ignores case, but the option must be exactly "rw".
                    if (mountPoint.equalsIgnoreCase(p) && Arrays.asList(mountOptions).contains("rw"))
                    {
                        writablePaths.add(p);
                    }
                }
            }
        }

        return writablePaths;
    }


    /**
     * Keeps the configured paths that exist; a path whose check throws counts as absent.
     */
    List<String> getRootFiles()
    {
        List<String> list = new ArrayList<>();

        for (String path : rootFiles)
        {
            if (fileExists(path))
            {
                list.add(path);
            }
        }

        return list;
    }

    /**
     * Records the PATH directory, not the file: with PATH "/sbin:/system/bin" and a file
     * /system/bin/su, the result is ["/system/bin"]. An unset PATH gives an empty list.
     */
    List<String> getSuPaths()
    {
        String pathEnv = System.getenv("PATH");
        List<String> paths = new ArrayList<>();

        if (pathEnv != null)
        {
            for (String path : pathEnv.split(":"))
            {
                File file = new File(path, "su");
                if (file.exists())
                {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    private EvidenceCollector(Builder builder)
    {
        AppContext.setContext(builder.context);

        // The lists are kept by reference, so later changes the caller makes to them affect future
        // collections.
        appPackageNames = builder.appPackageNames;
        rootOnlyPackageNames = builder.rootOnlyPackageNames;
        unwritablePaths = builder.unwritablePaths;
        rootProperties = builder.rootProperties;
        rootFiles = builder.rootFiles;

        runtime = builder.runtime;

        packageManagerHelper = builder.packageManagerHelper;

        telephonyInfoCollector = builder.telephonyInfoCollector;
    }

    public static class Builder
    {
        private List<String> appPackageNames;

        private List<String> rootOnlyPackageNames;

        private List<String> unwritablePaths;

        private List<String> rootProperties;

        private List<String> rootFiles;

        private Context context;

        private Runtime runtime;

        private PackageInfoProvider packageManagerHelper;

        private TelephonyInfoProvider telephonyInfoCollector;

        public Builder setAppPackageNames(List<String> appPackageNames)
        {
            this.appPackageNames = appPackageNames;
            return this;
        }

        public Builder setRootOnlyPackageNames(List<String> rootOnlyPackageNames)
        {
            this.rootOnlyPackageNames = rootOnlyPackageNames;
            return this;
        }

        public Builder setUnwritablePaths(List<String> unwritablePaths)
        {
            this.unwritablePaths = unwritablePaths;
            return this;
        }

        public Builder setRootProperties(List<String> rootProperties)
        {
            this.rootProperties = rootProperties;
            return this;
        }

        public Builder setRootFiles(List<String> rootFiles)
        {
            this.rootFiles = rootFiles;
            return this;
        }

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setRuntime(Runtime runtime)
        {
            this.runtime = runtime;
            return this;
        }

        public Builder setPackageManagerHelper(PackageInfoProvider packageManagerHelper)
        {
            this.packageManagerHelper = packageManagerHelper;
            return this;
        }

        public Builder setTelephonyInfoCollector(TelephonyInfoProvider telephonyInfoCollector)
        {
            this.telephonyInfoCollector = telephonyInfoCollector;
            return this;
        }

        /**
         * All nine inputs are checked with Validator.notNull before construction, since the
         * collector uses them without null checks.
         */
        public EvidenceCollector build()
        {
            Validator.notNull(appPackageNames, "App Package Names");
            Validator.notNull(rootOnlyPackageNames, "Root Only Package Names");
            Validator.notNull(unwritablePaths, "Paths Not Writable");
            Validator.notNull(rootProperties, "Root Properties");
            Validator.notNull(rootFiles, "Root Files");

            Validator.notNull(context, "Context");
            Validator.notNull(runtime, "Runtime");
            Validator.notNull(packageManagerHelper, "Package Manager Helper");
            Validator.notNull(telephonyInfoCollector, "Telephony Info Collector");

            return new EvidenceCollector(this);
        }
    }

    /**
     * Filter List of package names to return only those installed in the system
     *
     * @param names List of package names to scan
     * @return List containing only found packages
     */
    private List<String> filterKnownPackages(List<String> names)
    {
        // Walks the installed set rather than the names list, so the result follows the set's
        // iteration order. A null set from getPackageNames(false) is passed on as null, marking a
        // failed lookup rather than no matches.
        List<String> result = new ArrayList<>();

        Set<String> found = packageManagerHelper.getPackageNames(false);

        if (found == null)
        {
            return null;
        }

        for (String pkg : found)
        {
            if (names.contains(pkg))
            {
                result.add(pkg);
            }
        }

        return result;
    }

    /**
     * Exceptions from the existence check, such as a SecurityException, are treated as the file
     * being absent.
     */
    private boolean fileExists(String path)
    {
        try
        {
            if (new File(path).exists())
            {
                return true;
            }
        }
        catch (Exception e)
        {
        }

        return false;
    }
}

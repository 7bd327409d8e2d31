/*
 * Immutable snapshot of one installed package: its name, version name and code, install and update
 * times, and backup and system flags, created only through its builder. A caller gets a
 * PackageInfoBuilder from builder(), sets any fields and calls build, which copies them through
 * the private constructor. Unset fields stay null, zero or false. equals and hashCode both cover
 * all seven fields, so two snapshots of an unchanged package compare equal and can serve as set or
 * map keys.
 */
package com.nornera.android.core.private_;

/**
 * Wraps android.content.pm.PackageInfo
 */
public class AppPackageInfo
{
    private final String packageName;
    private final String versionName;
    private final long versionCode;
    private final long firstInstallTime;
    private final long lastUpdateTime;
    private final boolean backupAllowed;
    private final boolean systemApp;

    public static PackageInfoBuilder builder()
    {
        return new PackageInfoBuilder();
    }

    public String getPackageName()
    {
        return packageName;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public long getVersionCode()
    {
        return versionCode;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a base instance;
        // primitive fields are compared before the two strings.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        AppPackageInfo that = (AppPackageInfo)o;

        if (versionCode != that.versionCode)
        {
            return false;
        }
        if (lastUpdateTime != that.lastUpdateTime)
        {
            return false;
        }
        if (firstInstallTime != that.firstInstallTime)
        {
            return false;
        }
        if (backupAllowed != that.backupAllowed)
        {
            return false;
        }
        if (systemApp != that.systemApp)
        {
            return false;
        }
        // A null name equals only a null name; otherwise String.equals decides.
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null)
        {
            return false;
        }
        return versionName != null ? versionName.equals(that.versionName) : that.versionName == null;
    }

    public long getFirstInstallTime()
    {
        return firstInstallTime;
    }

    public boolean isBackupAllowed()
    {
        return backupAllowed;
    }

    public boolean isSystemApp()
    {
        return systemApp;
    }

    @Override
    public int hashCode()
    {
        // Combines the fields in a fixed order with the multiplier 31; a null string contributes
        // 0.
        int result = packageName != null ? packageName.hashCode() : 0;
        result = 31 * result + (versionName != null ? versionName.hashCode() : 0);
        // A long folds to an int by XOR of its high and low halves. For a versionCode of
        // 0x100000002, the high half 1 XOR the value gives 0x100000003, and the cast keeps 3.
        result = 31 * result + (int)(versionCode ^ (versionCode >>> 32));
        result = 31 * result + (int)(lastUpdateTime ^ (lastUpdateTime >>> 32));
        result = 31 * result + (int)(firstInstallTime ^ (firstInstallTime >>> 32));
        // Booleans add 1 for true and 0 for false.
        result = 31 * result + (backupAllowed ? 1 : 0);
        result = 31 * result + (systemApp ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The output is labelled PackageInfo rather than with the class name, and it lists every
        // field.
        return "PackageInfo{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", lastUpdateTime=" + lastUpdateTime +
                ", firstInstallTime=" + firstInstallTime +
                ", backupAllowed=" + backupAllowed +
                ", systemApp=" + systemApp +
                '}';
    }

    /**
     * Copies the builder's current values, so changing the builder after build does not affect
     * this object.
     */
    private AppPackageInfo(PackageInfoBuilder builder)
    {
        this.packageName = builder.packageName;
        this.versionName = builder.versionName;
        this.versionCode = builder.versionCode;
        this.lastUpdateTime = builder.lastUpdateTime;
        this.firstInstallTime = builder.firstInstallTime;
        this.backupAllowed = builder.backupAllowed;
        this.systemApp = builder.systemApp;
    }

    /**
     * Mutable collector whose setters return the builder for chaining; its constructor is private,
     * so it is reached only through AppPackageInfo.builder().
     */
    public static class PackageInfoBuilder
    {
        private String packageName;
        private String versionName;
        private long versionCode;
        private long firstInstallTime;
        private long lastUpdateTime;
        private boolean backupAllowed;
        private boolean systemApp;

        private PackageInfoBuilder() {}

        public PackageInfoBuilder setPackageName(String packageName)
        {
            this.packageName = packageName;
            return this;
        }

        public PackageInfoBuilder setVersionName(String versionName)
        {
            this.versionName = versionName;
            return this;
        }

        public PackageInfoBuilder setFirstInstallTime(long firstInstallTime)
        {
            this.firstInstallTime = firstInstallTime;
            return this;
        }

        public PackageInfoBuilder setVersionCode(long versionCode)
        {
            this.versionCode = versionCode;
            return this;
        }

        public PackageInfoBuilder setLastUpdateTime(long lastUpdateTime)
        {
            this.lastUpdateTime = lastUpdateTime;
            return this;
        }

        public PackageInfoBuilder setBackupAllowed(boolean backupAllowed)
        {
            this.backupAllowed = backupAllowed;
            return this;
        }

        public PackageInfoBuilder setSystemApp(boolean systemApp)
        {
            this.systemApp = systemApp;
            return this;
        }

        /**
         * Each call creates a new snapshot from the values set so far, so one builder can produce
         * several snapshots.
         */
        public AppPackageInfo build()
        {
            return new AppPackageInfo(this);
        }
    }
}

/*
 * Holds one immutable set of core settings: a server timestamp, four on/off switches, two
 * irregularity sending intervals and eight string lists used in root and emulator checks.
 * Instances come either from the package-private no-argument constructor, which takes every
 * default, or from CoreConfigBuilder, whose nullable fields mark values the caller left unset. The
 * private constructor fills each unset value from the matching default. The default lists are
 * public static lists filled once, when the class is initialised, from CryptoConfig accessors.
 * Every config that falls back to a default list holds a reference to that same shared list rather
 * than its own copy.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.CryptoConfig;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CoreConfig
{
    /**
     * Scalar fallbacks, read by both constructors whenever the builder holds null for the matching
     * value.
     */
    private static final boolean requestSigningEnabledDefault = true;

    private static final boolean connectivityCheckEnabledDefault = true;

    private static final boolean jobSchedulerEnabledDefault = false;

    private static final boolean allowWhileIdleEnabledDefault = false;

    private static final long serverTimestampDefault = 0;

    /**
     * One day in milliseconds, 86,400,000. Only this default is converted through TimeUnit; a
     * value passed to the builder is stored exactly as given, so callers must supply milliseconds
     * too.
     */
    private static final long irregularityEventSendingIntervalDefault = TimeUnit.DAYS.toMillis( 1 );

    /**
     * One hour in milliseconds, 3,600,000, used as the fallback for the safety sending interval.
     */
    private static final long irregularityEventSafetySendingIntervalDefault = TimeUnit.HOURS.toMillis( 1 );

    /**
     * These eight lists are filled when the class is initialised, in the textual order shown, by
     * the build methods below. They are public and not final, so reassigning one changes the
     * fallback only for configs constructed afterwards. Configs already built keep the list they
     * received. Mutating one of these lists changes every config that took it as a default.
     */
    public static List<String> defaultRootAppsPackageNames = buildDefaultRootAppsPackageNames();

    public static List<String> defaultRootOnlyAppsPackageNames = buildDefaultRootOnlyAppsPackageNames();

    public static List<String> defaultPathsNotWritable = buildDefaultPathsNotWritable();

    public static List<String> defaultRootProps = buildDefaultRootProps();

    public static List<String> defaultRootFiles = buildDefaultRootFiles();

    public static List<String> defaultEmulatorModels = buildDefaultEmulatorModels();

    public static List<String> defaultEmulatorHardware = buildDefaultEmulatorHardware();

    public static List<String> defaultEmulatorProducts = buildDefaultEmulatorProducts();

    /**
     * Every instance field is final and set exactly once, in one of the two constructors.
     */
    private final long serverTimestamp;

    private final boolean requestSigningEnabled;

    private final boolean connectivityCheckEnabled;

    private final boolean jobSchedulerEnabled;

    private final boolean allowWhileIdleEnabled;

    /*
    Root config
     */
    private final List<String> rootAppsPackageNames;

    private final List<String> rootOnlyAppsPackageNames;

    private final List<String> pathsNotWritable;

    private final List<String> rootProps;

    private final List<String> rootFiles;

    /*
    Emulator patterns
     */
    private final List<String> emulatorModels;

    private final List<String> emulatorHardware;

    private final List<String> emulatorProducts;

    /*
    General irregularity settings
     */
    private final long irregularityEventSafetySendingInterval;

    private final long irregularityEventSendingInterval;

    /**
     * Adds the 22 CryptoConfig values in a fixed order and returns a mutable ArrayList. Order
     * matters because equals and hashCode compare lists element by element. Two configs holding
     * the same names in a different order are therefore unequal.
     */
    private static List<String> buildDefaultRootAppsPackageNames()
    {
        ArrayList<String> rootAppsPackageNames = new ArrayList<String>();
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName1() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName2() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName3() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName4() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName5() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName6() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName7() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName8() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName9() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName10() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName11() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName12() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName13() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName14() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName15() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName16() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName17() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName18() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName19() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName20() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName21() );
        rootAppsPackageNames.add( CryptoConfig.rootAppsPackageName22() );

        return rootAppsPackageNames;
    }

    /**
     * Adds 28 CryptoConfig values in a fixed order, following the same pattern as the list above.
     */
    private static List<String> buildDefaultRootOnlyAppsPackageNames()
    {
        ArrayList<String> rootOnlyAppsPackageNames = new ArrayList<String>();
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName1() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName2() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName3() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName4() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName5() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName6() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName7() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName8() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName9() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName10() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName11() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName12() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName13() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName14() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName15() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName16() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName17() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName18() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName19() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName20() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName21() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName22() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName23() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName24() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName25() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName26() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName27() );
        rootOnlyAppsPackageNames.add( CryptoConfig.rootOnlyAppsPackageName28() );

        return rootOnlyAppsPackageNames;
    }

    /**
     * Adds seven CryptoConfig values, in order, for the not-writable path fallback.
     */
    private static List<String> buildDefaultPathsNotWritable()
    {
        ArrayList<String> pathsNotWritable = new ArrayList<String>();
        pathsNotWritable.add( CryptoConfig.notWritablePath1() );
        pathsNotWritable.add( CryptoConfig.notWritablePath2() );
        pathsNotWritable.add( CryptoConfig.notWritablePath3() );
        pathsNotWritable.add( CryptoConfig.notWritablePath4() );
        pathsNotWritable.add( CryptoConfig.notWritablePath5() );
        pathsNotWritable.add( CryptoConfig.notWritablePath6() );
        pathsNotWritable.add( CryptoConfig.notWritablePath7() );

        return pathsNotWritable;
    }

    /**
     * Adds two CryptoConfig values; the fallback property list has exactly these two entries.
     */
    private static List<String> buildDefaultRootProps()
    {
        ArrayList<String> rootProps = new ArrayList<String>();
        rootProps.add( CryptoConfig.rootProp1() );
        rootProps.add( CryptoConfig.rootProp2() );


        return rootProps;
    }

    /**
     * The fallback root file list holds a single CryptoConfig value.
     */
    private static List<String> buildDefaultRootFiles()
    {
        ArrayList<String> rootFiles = new ArrayList<String>();
        rootFiles.add( CryptoConfig.rootFile1() );

        return rootFiles;
    }

    /**
     * Its first entry comes from the same accessor as the first entry of the default products
     * list, so that one value appears in both lists.
     */
    private static List<String> buildDefaultEmulatorModels()
    {
        ArrayList<String> emulatorsModels = new ArrayList<String>();
        emulatorsModels.add( CryptoConfig.emulatorModelAndProduct() );
        emulatorsModels.add( CryptoConfig.emulatorModel1() );
        emulatorsModels.add( CryptoConfig.emulatorModel2() );
        emulatorsModels.add( CryptoConfig.emulatorModel3() );
        emulatorsModels.add( CryptoConfig.emulatorModel4() );
        emulatorsModels.add( CryptoConfig.emulatorModel5() );
        emulatorsModels.add( CryptoConfig.emulatorModel6() );
        emulatorsModels.add( CryptoConfig.emulatorModel7() );

        return emulatorsModels;
    }

    /**
     * The last two entries come from the same accessors as the last two entries of the default
     * products list.
     */
    private static List<String> buildDefaultEmulatorHardware()
    {
        ArrayList<String> emulatorsHardware = new ArrayList<String>();
        emulatorsHardware.add( CryptoConfig.emulatorHardware1() );
        emulatorsHardware.add( CryptoConfig.emulatorHardware2() );
        emulatorsHardware.add( CryptoConfig.emulatorHardwareAndProduct1() );
        emulatorsHardware.add( CryptoConfig.emulatorHardwareAndProduct2() );

        return emulatorsHardware;
    }

    /**
     * Each of its three entries is also placed in either the default models list or the default
     * hardware list.
     */
    private static List<String> buildDefaultEmulatorProducts()
    {
        ArrayList<String> emulatorsProducts = new ArrayList<String>();
        emulatorsProducts.add( CryptoConfig.emulatorModelAndProduct() );
        emulatorsProducts.add( CryptoConfig.emulatorHardwareAndProduct1() );
        emulatorsProducts.add( CryptoConfig.emulatorHardwareAndProduct2() );

        return emulatorsProducts;
    }


    /**
     * Returns the builder value, or 0 when none was given.
     */
    public long getServerTimestamp()
    {
        return serverTimestamp;
    }

    /**
     * Returns the builder value as given, or 86,400,000 ms (one day) by default.
     */
    public long getIrregularityEventSendingInterval()
    {
        return irregularityEventSendingInterval;
    }

    /**
     * Returns the builder value as given, or 3,600,000 ms (one hour) by default.
     */
    public long getIrregularityEventSafetySendingInterval()
    {
        return irregularityEventSafetySendingInterval;
    }

    public boolean isConnectivityCheckEnabled()
    {
        return connectivityCheckEnabled;
    }

    public boolean isRequestSigningEnabled()
    {
        return requestSigningEnabled;
    }

    /**
     * Equality requires the exact same runtime class and equal values in all fifteen fields.
     * Primitive fields are compared first, then the lists in declaration order.
     */
    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        // Because getClass is used, an instance of a subclass is never equal to a plain
        // CoreConfig, even when every field matches.
        if( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        CoreConfig that = ( CoreConfig ) o;

        if( serverTimestamp != that.serverTimestamp )
        {
            return false;
        }
        if( irregularityEventSendingInterval != that.irregularityEventSendingInterval )
        {
            return false;
        }
        if( irregularityEventSafetySendingInterval != that.irregularityEventSafetySendingInterval )
        {
            return false;
        }
        if( requestSigningEnabled != that.requestSigningEnabled )
        {
            return false;
        }
        if( connectivityCheckEnabled != that.connectivityCheckEnabled )
        {
            return false;
        }
        if( jobSchedulerEnabled != that.jobSchedulerEnabled )
        {
            return false;
        }
        if( allowWhileIdleEnabled != that.allowWhileIdleEnabled )
        {
            return false;
        }
        // The null branches only come into play when a public default list has been set to null
        // before construction, because the constructors never store a null of their own.
        if( rootAppsPackageNames != null ? !rootAppsPackageNames.equals( that.rootAppsPackageNames ) : that.rootAppsPackageNames != null )
        {
            return false;
        }
        if( rootOnlyAppsPackageNames != null ? !rootOnlyAppsPackageNames.equals( that.rootOnlyAppsPackageNames ) : that.rootOnlyAppsPackageNames != null )
        {
            return false;
        }
        if( pathsNotWritable != null ? !pathsNotWritable.equals( that.pathsNotWritable ) : that.pathsNotWritable != null )
        {
            return false;
        }
        if( rootProps != null ? !rootProps.equals( that.rootProps ) : that.rootProps != null )
        {
            return false;
        }
        if( rootFiles != null ? !rootFiles.equals( that.rootFiles ) : that.rootFiles != null )
        {
            return false;
        }
        if( emulatorModels != null ? !emulatorModels.equals( that.emulatorModels ) : that.emulatorModels != null )
        {
            return false;
        }
        if( emulatorHardware != null ? !emulatorHardware.equals( that.emulatorHardware ) : that.emulatorHardware != null )
        {
            return false;
        }
        // The last list comparison is returned directly instead of being wrapped in another if.
        return emulatorProducts != null ? emulatorProducts.equals( that.emulatorProducts ) : that.emulatorProducts == null;

    }

    /**
     * Returns the stored reference without copying. Changes made through it are visible to every
     * holder of the same list, including other configs that share a default list.
     */
    public List<String> getRootAppsPackageNames()
    {
        return rootAppsPackageNames;
    }

    public List<String> getRootOnlyAppsPackageNames()
    {
        return rootOnlyAppsPackageNames;
    }

    public List<String> getPathsNotWritable()
    {
        return pathsNotWritable;
    }

    /**
     * Folds fields in the same order as equals, using 31 as the multiplier and letting int
     * overflow wrap. For example, with the defaults, the timestamp contributes 0. Then
     * 31*0+86,400,000 gives 86,400,000. Then 31*86,400,000 wraps to -1,616,567,296, and adding
     * 3,600,000 gives -1,612,967,296.
     */
    @Override
    public int hashCode()
    {
        // Each long is folded to an int by XOR-ing its high 32 bits into its low 32 bits. A value
        // below 2^32, such as 86,400,000, passes through unchanged.
        int result = ( int ) ( serverTimestamp ^ ( serverTimestamp >>> 32 ) );
        result = 31 * result + ( int ) ( irregularityEventSendingInterval ^ ( irregularityEventSendingInterval >>> 32 ) );
        result = 31 * result + ( int ) ( irregularityEventSafetySendingInterval ^ ( irregularityEventSafetySendingInterval >>> 32 ) );
        result = 31 * result + ( requestSigningEnabled ? 1 : 0 );
        result = 31 * result + ( connectivityCheckEnabled ? 1 : 0 );
        result = 31 * result + ( jobSchedulerEnabled ? 1 : 0 );
        result = 31 * result + ( allowWhileIdleEnabled ? 1 : 0 );
        // A list's contribution depends on its element hashes and their order, so mutating a
        // shared list after the config is built changes this hash.
        result = 31 * result + ( rootAppsPackageNames != null ? rootAppsPackageNames.hashCode() : 0 );
        result = 31 * result + ( rootOnlyAppsPackageNames != null ? rootOnlyAppsPackageNames.hashCode() : 0 );
        result = 31 * result + ( pathsNotWritable != null ? pathsNotWritable.hashCode() : 0 );
        result = 31 * result + ( rootProps != null ? rootProps.hashCode() : 0 );
        result = 31 * result + ( rootFiles != null ? rootFiles.hashCode() : 0 );
        result = 31 * result + ( emulatorModels != null ? emulatorModels.hashCode() : 0 );
        result = 31 * result + ( emulatorHardware != null ? emulatorHardware.hashCode() : 0 );
        result = 31 * result + ( emulatorProducts != null ? emulatorProducts.hashCode() : 0 );
        return result;
    }

    public List<String> getRootProps()
    {
        return rootProps;
    }

    public List<String> getRootFiles()
    {
        return rootFiles;
    }

    public List<String> getEmulatorModels()
    {
        return emulatorModels;
    }

    public List<String> getEmulatorHardware()
    {
        return emulatorHardware;
    }

    public List<String> getEmulatorProducts()
    {
        return emulatorProducts;
    }

    public boolean isJobSchedulerEnabled()
    {
        return jobSchedulerEnabled;
    }

    public boolean isAllowWhileIdleEnabled()
    {
        return allowWhileIdleEnabled;
    }

    @Override
    public String toString()
    {
        // Concatenates every field; the lists are printed through their own toString, so the
        // output includes each list element.
        return "CoreConfig{" +
               "serverTimestamp=" + serverTimestamp +
               ", irregularityEventSendingInterval=" + irregularityEventSendingInterval +
               ", irregularityEventSafetySendingInterval=" + irregularityEventSafetySendingInterval +
               ", requestSigningEnabled=" + requestSigningEnabled +
               ", connectivityCheckEnabled=" + connectivityCheckEnabled +
               ", jobSchedulerEnabled=" + jobSchedulerEnabled +
               ", allowWhileIdleEnabled=" + allowWhileIdleEnabled +
               ", rootAppsPackageNames=" + rootAppsPackageNames +
               ", rootOnlyAppsPackageNames=" + rootOnlyAppsPackageNames +
               ", pathsNotWritable=" + pathsNotWritable +
               ", rootProps=" + rootProps +
               ", rootFiles=" + rootFiles +
               ", emulatorModels=" + emulatorModels +
               ", emulatorHardware=" + emulatorHardware +
               ", emulatorProducts=" + emulatorProducts +
               '}';
    }

    /**
     * Called only from CoreConfigBuilder.build. Each field takes the builder value when it is
     * non-null and the matching default otherwise. A caller therefore cannot use the builder to
     * force null into a field.
     */
    private CoreConfig( CoreConfigBuilder builder )
    {
        // The boxed builder values are unboxed here. The non-null check before each one prevents a
        // NullPointerException.
        this.serverTimestamp = builder.serverTimestamp != null ? builder.serverTimestamp : serverTimestampDefault;
        this.requestSigningEnabled = builder.requestSigningEnabled != null ? builder.requestSigningEnabled : requestSigningEnabledDefault;
        this.connectivityCheckEnabled = builder.connectivityCheckEnabled != null ? builder.connectivityCheckEnabled : connectivityCheckEnabledDefault;
        this.jobSchedulerEnabled = builder.jobSchedulerEnabled != null ? builder.jobSchedulerEnabled : jobSchedulerEnabledDefault;
        this.allowWhileIdleEnabled = builder.allowWhileIdleEnabled != null ? builder.allowWhileIdleEnabled : allowWhileIdleEnabledDefault;
        // Lists are stored by reference. Later changes to a list passed into the builder show up
        // in this config, and in any other config built with the same list.
        this.rootAppsPackageNames = builder.rootAppsPackageNames != null ? builder.rootAppsPackageNames : defaultRootAppsPackageNames;
        this.rootOnlyAppsPackageNames = builder.rootOnlyAppsPackageNames != null ? builder.rootOnlyAppsPackageNames : defaultRootOnlyAppsPackageNames;
        this.pathsNotWritable = builder.pathsNotWritable != null ? builder.pathsNotWritable : defaultPathsNotWritable;
        this.rootProps = builder.rootProps != null ? builder.rootProps : defaultRootProps;
        this.rootFiles = builder.rootFiles != null ? builder.rootFiles : defaultRootFiles;
        this.emulatorModels = builder.emulatorModels != null ? builder.emulatorModels : defaultEmulatorModels;
        this.emulatorHardware = builder.emulatorHardware != null ? builder.emulatorHardware : defaultEmulatorHardware;
        this.emulatorProducts = builder.emulatorProducts != null ? builder.emulatorProducts : defaultEmulatorProducts;
        this.irregularityEventSendingInterval = builder.irregularityEventSendingInterval != null ? builder.irregularityEventSendingInterval :
                                               irregularityEventSendingIntervalDefault;
        this.irregularityEventSafetySendingInterval = builder.irregularityEventSafetySendingInterval != null ?
                                                      builder.irregularityEventSafetySendingInterval : irregularityEventSafetySendingIntervalDefault;

    }

    /**
     * Produces the same state as a builder on which no setter was called. It is package-private,
     * so code outside this package must use the builder.
     */
    CoreConfig()
    {
        serverTimestamp = serverTimestampDefault;
        requestSigningEnabled = requestSigningEnabledDefault;
        connectivityCheckEnabled = connectivityCheckEnabledDefault;
        jobSchedulerEnabled = jobSchedulerEnabledDefault;
        allowWhileIdleEnabled = allowWhileIdleEnabledDefault;
        rootAppsPackageNames = defaultRootAppsPackageNames;
        rootOnlyAppsPackageNames = defaultRootOnlyAppsPackageNames;
        pathsNotWritable = defaultPathsNotWritable;
        rootProps = defaultRootProps;
        rootFiles = defaultRootFiles;
        emulatorModels = defaultEmulatorModels;
        emulatorHardware = defaultEmulatorHardware;
        emulatorProducts = defaultEmulatorProducts;
        irregularityEventSafetySendingInterval = irregularityEventSafetySendingIntervalDefault;
        irregularityEventSendingInterval = irregularityEventSendingIntervalDefault;
    }

    /**
     * A mutable builder whose setters return this, so calls can be chained. A fresh builder has
     * every field null, which means "use the default".
     */
    public static class CoreConfigBuilder
    {

        /**
         * Fields use boxed types, so null can mean "unset" and be told apart from false or 0.
         */
        private Long serverTimestamp;

        private Long irregularityEventSendingInterval;

        private Long irregularityEventSafetySendingInterval;

        private Boolean requestSigningEnabled;

        private Boolean connectivityCheckEnabled;

        private Boolean jobSchedulerEnabled;

        private Boolean allowWhileIdleEnabled;

        /*
        Root config
         */
        private List<String> rootAppsPackageNames;

        private List<String> rootOnlyAppsPackageNames;

        private List<String> pathsNotWritable;

        private List<String> rootProps;

        private List<String> rootFiles;

        /*
        Emulator patterns
         */
        private List<String> emulatorModels;

        private List<String> emulatorHardware;

        private List<String> emulatorProducts;


        /**
         * Passing null clears an earlier value, so build falls back to the default again.
         */
        public CoreConfigBuilder setServerTimestamp( Long serverTimestamp )
        {
            this.serverTimestamp = serverTimestamp;
            return this;
        }

        public CoreConfigBuilder setConnectivityCheckEnabled( Boolean connectivityCheckEnabled )
        {
            this.connectivityCheckEnabled = connectivityCheckEnabled;
            return this;
        }

        public CoreConfigBuilder setJobSchedulerEnabled( Boolean jobSchedulerEnabled )
        {
            this.jobSchedulerEnabled = jobSchedulerEnabled;
            return this;
        }

        public CoreConfigBuilder setAllowWhileIdleEnabled( Boolean allowWhileIdleEnabled )
        {
            this.allowWhileIdleEnabled = allowWhileIdleEnabled;
            return this;
        }

        /**
         * List setters keep the caller's reference as it is, without copying. An empty list is
         * kept as empty and does not fall back to the default.
         */
        public CoreConfigBuilder setRootFiles( List<String> rootFiles )
        {
            this.rootFiles = rootFiles;
            return this;
        }

        public CoreConfigBuilder setEmulatorModels( List<String> emulatorModels )
        {
            this.emulatorModels = emulatorModels;
            return this;
        }

        public CoreConfigBuilder setEmulatorHardware( List<String> emulatorHardware )
        {
            this.emulatorHardware = emulatorHardware;
            return this;
        }

        public CoreConfigBuilder setEmulatorProducts( List<String> emulatorProducts )
        {
            this.emulatorProducts = emulatorProducts;
            return this;
        }

        public CoreConfigBuilder setRequestSigningEnabled( Boolean requestSigningEnabled )
        {
            this.requestSigningEnabled = requestSigningEnabled;
            return this;
        }

        public CoreConfigBuilder setRootOnlyAppsPackageNames( List<String> rootOnlyAppsPackageNames )
        {
            this.rootOnlyAppsPackageNames = rootOnlyAppsPackageNames;
            return this;
        }

        public CoreConfigBuilder setPathsNotWritable( List<String> pathsNotWritable )
        {
            this.pathsNotWritable = pathsNotWritable;
            return this;
        }

        public CoreConfigBuilder setRootProps( List<String> rootProps )
        {
            this.rootProps = rootProps;
            return this;
        }

        /**
         * The value is expected in milliseconds, matching the unit of the default. It is not
         * converted or range-checked, so zero or negative values are stored as given.
         */
        public CoreConfigBuilder setIrregularityEventSendingInterval( Long irregularityEventSendingInterval )
        {
            this.irregularityEventSendingInterval = irregularityEventSendingInterval;
            return this;
        }

        public CoreConfigBuilder setIrregularityEventSafetySendingInterval( Long irregularityEventSafetySendingInterval )
        {
            this.irregularityEventSafetySendingInterval = irregularityEventSafetySendingInterval;
            return this;
        }

        public CoreConfigBuilder setRootAppsPackageNames( List<String> rootAppsPackageNames )
        {
            this.rootAppsPackageNames = rootAppsPackageNames;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values. The builder stays
         * usable afterwards, and configs built from it share any list references it holds.
         */
        public CoreConfig build()
        {
            return new CoreConfig( this );
        }
    }
}

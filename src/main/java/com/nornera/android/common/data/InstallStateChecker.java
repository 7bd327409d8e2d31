/*
 * Classifies the current install as a restore from backup, an upgrade or a fresh install by
 * comparing the package's first install time with a saved system time. It then writes a marker so
 * the full classification runs only once. getInstance shares one checker through a static
 * reference, refreshState computes and stores a BackupDetectionEvent, and getState returns the
 * last stored value.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.core.annotations.SensitiveData;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.ApiException;
import com.nornera.android.core.private_.AppPackageInfo;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.PackageInfoProviderImpl;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Compares the last backup time to decide if we must delete stored data prior to data collection.
 */
public class InstallStateChecker {

    /**
     * Three minutes, or 180000 ms. A saved time must lie more than this far before the first
     * install time for the install to count as a restore.
     */
    static final long BACKUP_AGE_THRESHOLD_MILLIS = TimeUnit.MINUTES.toMillis(3);

    private static final String LOG_TAG = Logger.getTag(InstallStateChecker.class);

    @SensitiveData
    private static AtomicReference<InstallStateChecker> instance = new AtomicReference<>();

    PackageInfoProvider packageInfoProvider;

    DatabaseCleaner backupStore;

    BackupFlagStore versionStore;

    SystemTimeProvider lastBackupStore;

    private Context context;

    /**
     * Starts as the none event, so getState returns none until refreshState has run.
     */
    private BackupDetectionEvent state = BackupDetectionEvent.noneEvent();

    InstallStateChecker(Context context) {

        this.context = context.getApplicationContext();

        packageInfoProvider = new PackageInfoProviderImpl(this.context);

        backupStore = new DatabaseCleaner(this.context);

        versionStore = new BackupFlagStore(this.context);

        lastBackupStore = new SystemTimeProvider(this.context);
    }


    /**
     * Lazily creates the single instance. If two threads race, compareAndSet keeps whichever
     * instance landed first, both callers return that one, and the other object is discarded. Once
     * an instance exists, the context passed to later calls is ignored.
     */
    public static InstallStateChecker getInstance(Context context){

        InstallStateChecker result = instance.get();

        if( result == null ) {
            instance.compareAndSet(null, new InstallStateChecker(context));
            result = instance.get();
        }
        return result;
    }

    public BackupDetectionEvent getState() {
        return state;
    }

    public void refreshState() {

        try {

            AppPackageInfo packageInfo = packageInfoProvider.getPackageInfo();

            if( packageInfo == null ){

                state =  BackupDetectionEvent.errorEvent(new ApiException("Error obtaining package info"));

                return;
            }

            // Classification runs only when the Validator release-23 check passes and the package
            // allows backup; otherwise the result is none.
            if(!isRestoreAllowed(packageInfo)) {

                state = BackupDetectionEvent.noneEvent();

                return;

            } if(versionStore.hasBackupMarker()) {

                state = BackupDetectionEvent.noneEvent();

                return;

            } else {

                long firstInstallTime = packageInfo.getFirstInstallTime();

                Long lastBackupTime = lastBackupStore.getSystemTimeMillis();

                // Example: with a saved time of 1000000 and a first install of 1200000, 1000000 +
                // 180000 = 1180000 < 1200000, so this counts as a backup and stored data is wiped.
                // With a first install of 1100000 the test fails, and since a saved time exists
                // the result is upgrade.
                if (isBackupNeeded(firstInstallTime, lastBackupTime)) {

                    state = BackupDetectionEvent.builder()
                            .setState("backup")
                            .setFirstInstallTimestamp(firstInstallTime)
                            .setSystemSavedTimestamp(lastBackupTime)
                            .build();

                    // Clearing happens before the marker is written. If either step throws, the
                    // catch stores an error event and no marker is saved, so the next refreshState
                    // repeats the check.
                    lastBackupStore.clear();

                    backupStore.clearDatabases();

                }
                else if ( lastBackupTime != null ) {
                    // upgrade
                    state = BackupDetectionEvent.builder()
                            .setState("upgrade")
                            .setFirstInstallTimestamp(firstInstallTime)
                            .setSystemSavedTimestamp(lastBackupTime)
                            .build();

                } else {
                    // fresh install
                    state = BackupDetectionEvent.builder()
                            .setState("fresh_install")
                            .setFirstInstallTimestamp(firstInstallTime)
                            .build();
                }

                // While this marker stays in place, every later refreshState returns none at the
                // hasBackupMarker check, so the backup, upgrade or fresh_install event is produced
                // only once.
                versionStore.writeBackupMarker(firstInstallTime);

            }
        } catch (Throwable error){

            // Catching Throwable, including Errors, turns a failure anywhere above into an error
            // event instead of letting it propagate.
            state =  BackupDetectionEvent.errorEvent(error);
        }
    }

    boolean isRestoreAllowed(AppPackageInfo packageInfo) {

        return Validator.isAboveOrEqualsAndroid23() && packageInfo.isBackupAllowed();
    }

    private boolean isBackupNeeded(long firstInstallTime, Long lastBackupTime) {

        return lastBackupTime != null && lastBackupTime + BACKUP_AGE_THRESHOLD_MILLIS < firstInstallTime;
    }

}

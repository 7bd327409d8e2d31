/*
 * Produces a list of installed-app records with encrypted name and version, ordered by first
 * install time. getAppInfos fetches package records from the injected provider and sorts them
 * ascending by first install time. It then drops every record whose install time equals a
 * neighbour's, cuts the list to the limit, and encrypts each name and version. The order matters:
 * duplicate removal only compares adjacent entries, so it relies on the prior sort, and truncating
 * after removal keeps up to limit unique records. Any throwable in these steps is reported through
 * the ErrorReporter, and null is returned.
 */
package com.nornera.android.common.data;

import android.content.Context;

import com.nornera.android.common.core.CommonModules;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AppPackageInfo;
import com.nornera.android.core.private_.PackageInfoProvider;
import com.nornera.android.core.private_.StringCipher;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppInfoCollector implements AppInfoSource {

  private static final String TAG = Logger.getTag(AppInfoCollector.class);

  private final ErrorReporter logger;
  private final PackageInfoProvider dataStore;

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * Removes consecutive PackageInfo records having the same firstInstall time
   */
  private void removeDuplicates(List<AppPackageInfo> packages) {
    // Both records of each equal pair are collected, so every entry sharing a time vanishes, not
    // just the extras; e.g. times [5, 7, 7, 9] become [5, 9].
    Set<AppPackageInfo> duplicateInstalls = new HashSet<AppPackageInfo>();
    // The loop stops one short of the end because each step reads i and i+1; an empty or
    // single-element list skips it entirely.
    for (int i = 0; i < packages.size() - 1; i++) {
      AppPackageInfo firstPackageInfo = packages.get(i);
      AppPackageInfo secondPackageInfo = packages.get(i + 1);
      if (firstPackageInfo.getFirstInstallTime() == secondPackageInfo.getFirstInstallTime()) {
        duplicateInstalls.add(firstPackageInfo);
        duplicateInstalls.add(secondPackageInfo);
      }
    }

    packages.removeAll(duplicateInstalls);
  }

  /**
   * Sorts PackageInfo records in ascending order based on the first install time
   */
  private void sortByTime(List<AppPackageInfo> packages) {
    // Comparing through Long.compareTo gives the ordering without the overflow that subtracting
    // two long times could hit.
    Collections.sort(packages, new Comparator<AppPackageInfo>() {
      public int compareTimestamps(AppPackageInfo info1, AppPackageInfo info2) {
        Long timestamp1 = Long.valueOf(info1.getFirstInstallTime());
        Long timestamp2 = Long.valueOf(info2.getFirstInstallTime());
        return timestamp1.compareTo(timestamp2);
      }

      @Override
      public int compare(AppPackageInfo info1, AppPackageInfo info2) {
        return compareTimestamps(info1, info2);
      }
    });
  }

  private AppInfoCollector(Builder builder) {
    // This sets the process-wide context holder that the other collectors in this package also
    // write.
    AppContext.setContext(builder.context);
    this.logger = builder.logger;
    this.dataStore = builder.dataStore;
  }

  @Override
  public List<EncryptedAppInfo> getAppInfos(int limit) {
    // The list is sorted and trimmed in place, so an unmodifiable list makes the sort throw, which
    // ends in a logged error and null.
    List<AppPackageInfo> packages = dataStore.getInstalledPackageInfos(true);
    if (packages != null) {
      try {
        sortByTime(packages);
        removeDuplicates(packages);
        truncate(packages, limit);
        return convertAll(packages);
      } catch (Throwable throwable) {
        // Errors are reported rather than rethrown, so callers only see the null below.
        logger.logError(TAG, throwable, CommonModules.SDK, false);
      }
    }

    return null;
  }

  private List<EncryptedAppInfo> convertAll(List<AppPackageInfo> packages)
      throws GeneralSecurityException {
    List<EncryptedAppInfo> encryptedAppInfos = new ArrayList<>();
    for (AppPackageInfo packageInfo : packages) {
      EncryptedAppInfo encryptedAppInfo = convert(packageInfo);
      encryptedAppInfos.add(encryptedAppInfo);
    }
    return encryptedAppInfos;
  }

  /**
   * Null names and versions stay null instead of being encrypted; the install and update times are
   * copied unencrypted.
   */
  private EncryptedAppInfo convert(AppPackageInfo packageInfo) throws GeneralSecurityException {
    return new EncryptedAppInfo.Builder()
        .setPackageName(
            packageInfo.getPackageName() != null
                ? StringCipher.encryptWithoutMac(packageInfo.getPackageName()) : null)
        .setVersionName(
            packageInfo.getVersionName() != null
                ? StringCipher.encryptWithoutMac(packageInfo.getVersionName()) : null)
        .setFirstInstallTime(packageInfo.getFirstInstallTime())
        .setLastUpdateTime(packageInfo.getLastUpdateTime())
        .build();
  }

  private void truncate(List<AppPackageInfo> items, int limit) {
    // With limit 3 and five records, indexes 3 and 4 are cleared; a limit at or above the size
    // leaves the list as is, and a negative limit makes subList throw, which getAppInfos turns
    // into null.
    if (items.size() > limit) items.subList(limit, items.size()).clear();
  }

  /**
   * Fields are not validated: without a dataStore, getAppInfos throws a NullPointerException at
   * its first step, outside the try, and without a logger any caught error becomes one.
   */
  public static class Builder {

    private Context context;
    private ErrorReporter logger;
    private PackageInfoProvider dataStore;

    private Builder() {

    }

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setLogger(ErrorReporter logger) {
      this.logger = logger;
      return this;
    }

    public Builder setDataStore(PackageInfoProvider dataStore) {
      this.dataStore = dataStore;
      return this;
    }

    public AppInfoCollector build() {
      return new AppInfoCollector(this);
    }
  }
}

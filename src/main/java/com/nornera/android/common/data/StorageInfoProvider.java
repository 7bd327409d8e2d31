/*
 * Contract for a snapshot of internal storage total and free space.
 */
package com.nornera.android.common.data;

public interface StorageInfoProvider {

  StorageInfo getStorageInfo();
}

/*
 * Measures the total and free bytes of the data partition with StatFs and returns them as a
 * StorageInfo. Each size is read separately, only on Android 18 and later, and any exception turns
 * into null.
 */
package com.nornera.android.common.data;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.File;

public class StorageInfoCollector implements StorageInfoProvider {

  static final String TAG = Logger.getTag(StorageInfoCollector.class);

  public StorageInfoCollector(Context context) {
    AppContext.setContext(context);
  }

  private Long getTotalInternalStorage() {
    try {
      // The long-valued StatFs getters used below exist only from API 18, hence the guard.
      return Validator.isAboveOrEqualsToAndroid18() ? getSize(Environment.getDataDirectory()) : null;
    } catch (Exception e) {
      return null;
    }
  }

  private Long getAvailableInternalStorage() {
    try {
      return Validator.isAboveOrEqualsToAndroid18() ?
          getAvailableSpace(Environment.getDataDirectory())
          : null;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public StorageInfo getStorageInfo() {
    return new StorageInfo.Builder()
        .setTotalInternalStorageSize(getTotalInternalStorage())
        .setAvailableInternalStorageSize(getAvailableInternalStorage())
        .build();
  }

  private long getSize(File path) {
    final StatFs stat = new StatFs(path.getPath());
    // Bytes are block size times block count; e.g. 4096-byte blocks times 1,000,000 blocks gives
    // 4,096,000,000 bytes, and since both factors are long the product avoids int overflow.
    return stat.getBlockSizeLong() * stat.getBlockCountLong();
  }

  /**
   * Checks the free space of a selected path
   */
  private long getAvailableSpace(File path) {
    final StatFs stat = new StatFs(path.getPath());
    // Counts only blocks available to apps, which can be fewer than all free blocks.
    return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
  }
}

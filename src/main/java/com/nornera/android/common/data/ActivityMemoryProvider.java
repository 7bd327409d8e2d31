/*
 * Reports the device's total memory by asking the system activity service for a memory snapshot.
 * The constructor stores the given context in the shared AppContext holder, which getMemoryInfo
 * later reads, and any failure along the way yields null rather than an exception.
 */
package com.nornera.android.common.data;

import android.app.ActivityManager;
import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;

public class ActivityMemoryProvider implements MemoryProvider {

  static final String TAG = Logger.getTag(ActivityMemoryProvider.class);

  public ActivityMemoryProvider(Context context) {
    AppContext.setContext(context);
  }

  private ActivityManager.MemoryInfo getMemoryInfo() {
    try {
      ActivityManager activityManager =
          (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager != null) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Long getTotalMemory() {
    try {
      ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
      // The result is null when no snapshot could be taken; otherwise it is the total reported by
      // the system.
      return memoryInfo != null ? memoryInfo.totalMem : null;
    } catch (Exception e) {
      return null;
    }
  }
}

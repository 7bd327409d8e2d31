/*
 * Source-only integer constants naming ringer modes, with UNKNOWN covering anything unrecognised.
 */
package com.nornera.android.common.data;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RingerModeType {
  int NORMAL = 0;
  int SILENT = 1;
  int VIBRATE = 2;
  int UNKNOWN = 3;
}

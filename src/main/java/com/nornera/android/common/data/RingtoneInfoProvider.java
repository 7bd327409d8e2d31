/*
 * Contract for a snapshot of the default sound titles and the ringer mode.
 */
package com.nornera.android.common.data;

public interface RingtoneInfoProvider {

  RingtoneInfo getRingtoneInfo();
}

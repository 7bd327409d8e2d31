/*
 * Contract for anything that can supply a HardwareInfo snapshot on demand.
 */
package com.nornera.android.common.data;

public interface HardwareInfoSource {

    HardwareInfo getHardwareInfo();
}

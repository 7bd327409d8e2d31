/*
 * Supplies a BatteryInfo; DeviceInfoCollector calls it only when battery collection is enabled.
 */
package com.nornera.android.common.data;

public interface BatteryInfoProvider
{
    BatteryInfo getBatteryInfo();
}

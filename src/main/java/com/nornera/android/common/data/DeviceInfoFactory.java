/*
 * Builds a DeviceInfo from the given collector options.
 */
package com.nornera.android.common.data;

public interface DeviceInfoFactory
{

    DeviceInfo create(DeviceInfoCollectorOptions options);

}

/*
 * Supplies a ConfigurationInfo; DeviceInfoCollector calls it when configuration collection is
 * enabled.
 */
package com.nornera.android.common.data;

public interface ConfigurationInfoProvider
{
    ConfigurationInfo getConfigurationInfo();
}

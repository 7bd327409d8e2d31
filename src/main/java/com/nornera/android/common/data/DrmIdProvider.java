/*
 * Supplies a DRM id string, read by DeviceInfoCollector only when enabled.
 */
package com.nornera.android.common.data;

public interface DrmIdProvider
{
    String getDrmId();
}

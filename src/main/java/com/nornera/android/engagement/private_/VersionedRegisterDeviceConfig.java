/*
 * Pairs a RegisterDeviceConfig with an int version, which is the form EngagementApi.registerDevice
 * takes. Equality and hash cover both parts.
 */
package com.nornera.android.engagement.private_;

public class VersionedRegisterDeviceConfig
{
    public VersionedRegisterDeviceConfig(RegisterDeviceConfig config,
                                         int version)
    {
        this.config = config;
        this.version = version;
    }

    public RegisterDeviceConfig getConfig()
    {
        return config;
    }

    public int getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        VersionedRegisterDeviceConfig that = (VersionedRegisterDeviceConfig) o;

        // The config comparison is null-safe, so two wrappers with null configs and the same
        // version are equal.
        if (config != null ? !config.equals(that.getConfig()) : that.getConfig() != null)
        {
            return false;
        }
        return version == that.version;

    }

    @Override
    public int hashCode()
    {
        // The hash starts from the version, so version 3 with a null config gives 31 * 3 + 0 = 93.
        int result = version;
        result = 31 * result + (config != null ? config.hashCode() : 0);
        return result;
    }

    private RegisterDeviceConfig config;
    private int version;

}

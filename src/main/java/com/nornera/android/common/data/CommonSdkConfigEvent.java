package com.nornera.android.common.data;

/**
 * Carries a CommonSdkConfig as an BusEvent. Equality and hashing delegate to the wrapped config, and
 * a null config is allowed.
 */
public class CommonSdkConfigEvent implements BusEvent
{

    // FIELDS
    private CommonSdkConfig commonSdkConfig;
    // CONSTRUCTORS
    public CommonSdkConfigEvent(CommonSdkConfig commonSdkConfig)
    {
        this.commonSdkConfig = commonSdkConfig;
    }
    // METHODS
    public CommonSdkConfig getCommonSdkConfig() {return commonSdkConfig;}

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CommonSdkConfigEvent that = (CommonSdkConfigEvent) o;
        return commonSdkConfig != null ? commonSdkConfig.equals(that.commonSdkConfig) : that.commonSdkConfig == null;

    }

    @Override public int hashCode()
    {
        return commonSdkConfig != null ? commonSdkConfig.hashCode() : 0;
    }

    @Override public String toString()
    {
        return "CommonSdkConfigEvent{" +
            "commonSDKConfig=" + commonSdkConfig +
        '}';
    }
}

package com.nornera.android.location.detection;

/**
 * Wi-Fi radio state: active is 1 on, 0 off and -1 unknown; scanEnabled tells whether scans can run
 * with Wi-Fi off.
 */
public class WifiState
{
    private final int active;

    private final boolean scanEnabled;

    public WifiState(int active, boolean scanEnabled)
    {
        this.active = active;
        this.scanEnabled = scanEnabled;
    }

    public int getActive()
    {
        return active;
    }

    public boolean isScanEnabled()
    {
        return scanEnabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiState that = (WifiState) o;

        return active == that.active && scanEnabled == that.scanEnabled;
    }

    @Override
    public int hashCode()
    {
        return 31 * active + (scanEnabled ? 1 : 0);
    }
}

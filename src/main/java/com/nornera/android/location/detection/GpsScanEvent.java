/*
 * Bus event describing one GPS result: the fix, whether it came from an active scan and whether
 * the location was mocked. Instances are made only through GpsScanEventBuilder, whose fields stay
 * null or false until set. Values are fixed at build time, and equality and hashing cover all
 * three fields.
 */
package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

public class GpsScanEvent implements BusEvent
{
    private GpsFix gpsFix;
    private boolean activeScan;
    private boolean mockedLocation;

    public GpsFix getGpsFix()
    {
        return gpsFix;
    }

    public boolean isMockedLocation()
    {
        return mockedLocation;
    }

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GpsScanEvent that = (GpsScanEvent) o;

        if (activeScan != that.activeScan) return false;
        if (mockedLocation != that.mockedLocation) return false;
        return gpsFix != null ? gpsFix.equals(that.gpsFix) : that.gpsFix == null;

    }

    @Override public int hashCode()
    {
        int result = gpsFix != null ? gpsFix.hashCode() : 0;
        // Standard 31-multiplier combination in which each boolean adds 1 or 0. For example, a
        // null fix with activeScan true and mockedLocation false gives (0*31+1)*31+0 = 31.
        result = 31 * result + (activeScan ? 1 : 0);
        result = 31 * result + (mockedLocation ? 1 : 0);
        return result;
    }

    @Override public String toString()
    {
        return "GpsScanEvent{" +
                "gpsFix=" + gpsFix +
                ", activeScan=" + activeScan +
                ", mockedLocation=" + mockedLocation +
                '}';
    }

    /**
     * Private, so build() is the only way to create an event. It copies the builder's current
     * values, so the builder can be reused afterwards without affecting this event.
     */
    private GpsScanEvent(GpsScanEventBuilder builder)
    {
        this.gpsFix = builder.gpsFix;
        this.activeScan = builder.activeScan;
        this.mockedLocation = builder.mockedLocation;
    }

    public static class GpsScanEventBuilder
    {
        private GpsFix gpsFix;
        private boolean activeScan;
        private boolean mockedLocation;

        public GpsScanEventBuilder setGpsFix(GpsFix gpsFix)
        {
            this.gpsFix = gpsFix;
            return this;
        }

        public GpsScanEventBuilder setMockedLocation(boolean mockedLocation)
        {
            this.mockedLocation = mockedLocation;
            return this;
        }

        public GpsScanEventBuilder setActiveScan(boolean activeScan)
        {
            this.activeScan = activeScan;
            return this;
        }

        /**
         * No field is checked here, so an event with a null fix can be built.
         */
        public GpsScanEvent build()
        {
            return new GpsScanEvent(this);
        }
    }
}

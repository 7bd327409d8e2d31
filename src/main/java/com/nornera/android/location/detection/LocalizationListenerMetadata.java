/*
 * Holds a LocalizationListener together with a maxAge and a request timestamp, none of which
 * change after construction. Equality covers all three, so instances can serve as set members or
 * map keys.
 */
package com.nornera.android.location.detection;

class LocalizationListenerMetadata
{
    private LocalizationListener localizationListener;

    private long maxAge;

    private long requestTimestamp;

    LocalizationListenerMetadata(LocalizationListener listener, long maxAge, long requestTimestamp)
    {
        this.localizationListener = listener;
        this.maxAge = maxAge;
        this.requestTimestamp = requestTimestamp;
    }

    LocalizationListener getLocalizationListener()
    {
        return localizationListener;
    }

    long getMaxAge()
    {
        return maxAge;
    }

    long getRequestTimestamp()
    {
        return requestTimestamp;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalizationListenerMetadata that = (LocalizationListenerMetadata) o;

        if (maxAge != that.maxAge) return false;
        if (requestTimestamp != that.requestTimestamp) return false;
        // Listener equality is delegated to the listener's own equals, and two null listeners
        // count as equal.
        return localizationListener != null ? localizationListener.equals(that.localizationListener) : that.localizationListener == null;
    }

    @Override
    public int hashCode()
    {
        int result = localizationListener != null ? localizationListener.hashCode() : 0;
        // Each long is folded into an int by XORing its high and low 32 bits. For example, maxAge
        // 4294967297 (high 1, low 1) folds to 0, so distinct values can share a hash.
        result = 31 * result + (int) (maxAge ^ (maxAge >>> 32));
        result = 31 * result + (int) (requestTimestamp ^ (requestTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "LocalizationListenerMetadata{" +
                "localizationListener=" + localizationListener +
                ", maxAge=" + maxAge +
                ", requestTimestamp=" + requestTimestamp +
                '}';
    }
}

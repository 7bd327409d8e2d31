/*
 * Holds a display snapshot of three strings, the display id, the resolution and a density label,
 * each possibly null. Only Builder.build reaches the private constructor, which copies the
 * builder's values into final fields. equals, hashCode and toString use the same three fields.
 */
package com.nornera.android.common.data;

/*
 * Display details of a given device
 */
public class DisplayInfo
{
    /**
     * An integer identifying the logical display.
     */
    private final String displayId;

    /**
     * Screen resolution.
     */
    private final String resolution;

    /**
     * Screen density.
     */
    private final String density;

    /**
     * Held as text; DisplayInfoReader fills it with String.valueOf of the numeric id, for example
     * "0".
     */
    public String getDisplayId()
    {
        return displayId;
    }

    /**
     * DisplayInfoReader writes height first, so a display 1080 pixels wide and 1920 high gives
     * "1920x1080".
     */
    public String getResolution()
    {
        return resolution;
    }

    /**
     * A DensityBucket label such as "xhdpi" when filled by DisplayInfoReader, or "unknown" for an
     * unlisted density.
     */
    public String getDensity()
    {
        return density;
    }

    /**
     * Null-aware comparison of each of the three strings; two infos with all fields null are
     * equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DisplayInfo that = (DisplayInfo) o;

        if (displayId != null ? !displayId.equals(that.displayId) : that.displayId != null) {
            return false;
        }
        if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null) {
            return false;
        }
        return density != null ? density.equals(that.density) : that.density == null;

    }

    /**
     * Combines the three hashes with multiplier 31, nulls counting as 0, so an all-null info
     * hashes to 0.
     */
    @Override
    public int hashCode()
    {
        int result = displayId != null ? displayId.hashCode() : 0;
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (density != null ? density.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "DisplayInfo{" +
                "displayId='" + displayId + '\'' +
                ", resolution='" + resolution + '\'' +
                ", density='" + density + '\'' +
                '}';
    }

    /**
     * Unset values stay null; each setter returns this builder for chaining, and build can run
     * repeatedly on the current values.
     */
    public static class Builder
    {
        private String displayId;

        private String resolution;

        private String density;

        public Builder setDisplayId(String displayId)
        {
            this.displayId = displayId;
            return this;
        }

        public Builder setResolution(String resolution)
        {
            this.resolution = resolution;
            return this;
        }

        public Builder setDensity(String density)
        {
            this.density = density;
            return this;
        }

        public DisplayInfo build()
        {
            return new DisplayInfo(this);
        }

    }

    private DisplayInfo(DisplayInfo.Builder builder)
    {
        this.displayId = builder.displayId;
        this.resolution = builder.resolution;
        this.density = builder.density;
    }
}

/*
 * Holds a snapshot of two accessibility settings and the language, each of which may be null. The
 * private constructor is reached only through Builder.build, which copies the builder's values
 * into final fields. equals, hashCode and toString all use the same three fields, so snapshots
 * with the same readings compare equal.
 */
package com.nornera.android.common.data;

public class ConfigurationInfo
{

    /**
     * Signals if the accessibility is enabled.
     */
    private final Integer accessibilityEnabled;

    /**
     * Signals if the display inversion is enabled.
     */
    private final String accessibilityDisplayInversionEnabled;

    /**
     * Language.
     */
    private final String language;

    /**
     * Null when the setting could not be read or the platform version check failed in
     * ConfigurationInfoReader.
     */
    public Integer getAccessibilityEnabled()
    {
        return accessibilityEnabled;
    }

    /**
     * Kept as the raw settings string, not parsed into a boolean, so null, empty and numeric text
     * stay distinguishable.
     */
    public String getAccessibilityDisplayInversionEnabled()
    {
        return accessibilityDisplayInversionEnabled;
    }

    public String getLanguage()
    {
        return language;
    }

    /**
     * Null-aware comparison of each field; two infos with all three fields null are equal.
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

        ConfigurationInfo that = (ConfigurationInfo) o;

        if (accessibilityEnabled != null ? !accessibilityEnabled.equals(that.accessibilityEnabled)
                : that.accessibilityEnabled != null) {
            return false;
        }
        if (accessibilityDisplayInversionEnabled != null ? !accessibilityDisplayInversionEnabled
                .equals(that.accessibilityDisplayInversionEnabled) : that.accessibilityDisplayInversionEnabled != null) {
            return false;
        }
        return language != null ? language.equals(that.language) : that.language == null;

    }

    /**
     * Mixes the three hashes with multiplier 31, nulls counting as 0: an all-null info hashes to
     * 0, and one with only language "en" hashes to "en".hashCode(), which is 101 * 31 + 110 =
     * 3241.
     */
    @Override
    public int hashCode()
    {
        int result = accessibilityEnabled != null ? accessibilityEnabled.hashCode() : 0;
        result = 31 * result + (accessibilityDisplayInversionEnabled != null ? accessibilityDisplayInversionEnabled
                .hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }

    /**
     * The two string fields are single-quoted, so a null there prints as 'null' while a null
     * accessibilityEnabled prints bare.
     */
    @Override
    public String toString()
    {
        return "ConfigurationInfo{" +
                "accessibilityEnabled=" + accessibilityEnabled +
                ", accessibilityDisplayInversionEnabled='" + accessibilityDisplayInversionEnabled + '\'' +
                ", language='" + language + '\'' +
                '}';
    }

    /**
     * Unset values stay null; build can be called repeatedly, each call giving a separate
     * ConfigurationInfo from the current values.
     */
    public static class Builder
    {
        private Integer accessibilityEnabled;

        private String accessibilityDisplayInversionEnabled;

        private String language;

        public Builder setAccessibilityEnabled(Integer accessibilityEnabled)
        {
            this.accessibilityEnabled = accessibilityEnabled;
            return this;
        }

        public Builder setLanguage(String language)
        {
            this.language = language;
            return this;
        }

        public Builder setAccessibilityDisplayInversionEnabled(String accessibilityDisplayInversionEnabled)
        {
            this.accessibilityDisplayInversionEnabled = accessibilityDisplayInversionEnabled;
            return this;
        }

        public ConfigurationInfo build()
        {
            return new ConfigurationInfo(this);
        }
    }

    /**
     * Private, so Builder.build is the only way to create one.
     */
    private ConfigurationInfo(Builder builder)
    {
        this.accessibilityEnabled = builder.accessibilityEnabled;
        this.accessibilityDisplayInversionEnabled = builder.accessibilityDisplayInversionEnabled;
        this.language = builder.language;
    }
}

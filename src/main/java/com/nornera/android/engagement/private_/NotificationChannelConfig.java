/*
 * Describes an Android notification channel: id, name and description string resource ids,
 * importance level and an optional vibration flag. Instances come only from Builder, whose unset
 * fields stay null or 0, and the class has no setters, so the values are fixed at build time.
 * NotificationChannelHelper reads them through the getters to create the platform channel. equals
 * and hashCode cover all five fields, so configs built with the same values compare equal and hash
 * alike.
 */
package com.nornera.android.engagement.private_;

public class NotificationChannelConfig
{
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

        NotificationChannelConfig that = (NotificationChannelConfig) o;

        if (nameResId != that.nameResId)
        {
            return false;
        }
        if (descriptionResId != that.descriptionResId)
        {
            return false;
        }
        if (importance != that.importance)
        {
            return false;
        }
        // Null-safe comparison: two null channel ids are equal, but a null and a non-null id are
        // not.
        if (channelId != null ? !channelId.equals(that.channelId) : that.channelId != null)
        {
            return false;
        }
        // vibrationEnabled is a Boolean, so an unset null is not equal to an explicit false here.
        return vibrationEnabled != null ? vibrationEnabled.equals(that.vibrationEnabled) : that.vibrationEnabled == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the 31-multiplier combination over the same five fields that equals checks, with
        // null counting as 0; e.g. id null, name 1, description 2, importance 3, vibration null
        // gives 1, 33, 1026 and finally 31806.
        int result = channelId != null ? channelId.hashCode() : 0;
        result = 31 * result + nameResId;
        result = 31 * result + descriptionResId;
        result = 31 * result + importance;
        result = 31 * result + (vibrationEnabled != null ? vibrationEnabled.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The channel id is printed under the label id, and the resource ids appear as raw ints
        // rather than resolved strings.
        return "NotificationChannelConfig{" +
               "id='" + channelId + '\'' +
               ", name=" + nameResId +
               ", description=" + descriptionResId +
               ", importance=" + importance +
               ", vibrationEnabled=" + vibrationEnabled +
               '}';
    }

    public static class Builder
    {
        public Builder setChannelId(String channelId)
        {
            this.channelId = channelId;
            return this;
        }

        public Builder setDescriptionResId(int descriptionResId)
        {
            this.descriptionResId = descriptionResId;
            return this;
        }

        public Builder setImportance(int importance)
        {
            this.importance = importance;
            return this;
        }

        public Builder setNameResId(int nameResId)
        {
            this.nameResId = nameResId;
            return this;
        }

        /**
         * Leaving this unset keeps null, which NotificationChannelHelper treats as vibration off.
         */
        public Builder setVibrationEnabled(Boolean vibrationEnabled)
        {
            this.vibrationEnabled = vibrationEnabled;
            return this;
        }

        private String channelId;
        private int nameResId;
        private int descriptionResId;
        private int importance;
        private Boolean vibrationEnabled;

        public NotificationChannelConfig build()
        {
            return new NotificationChannelConfig(this);
        }
    }

    public String getChannelId()
    {
        return channelId;
    }

    public int getNameResId()
    {
        return nameResId;
    }

    public int getDescriptionResId()
    {
        return descriptionResId;
    }

    public Boolean getVibrationEnabled()
    {
        return vibrationEnabled;
    }

    public int getImportance()
    {
        return importance;
    }

    private final String channelId;
    private final int nameResId;
    private final int descriptionResId;
    private final Boolean vibrationEnabled;
    private int importance;

    /**
     * Copies every builder field, so later changes to the builder do not affect this instance.
     */
    private NotificationChannelConfig(Builder builder)
    {
        this.channelId = builder.channelId;
        this.nameResId = builder.nameResId;
        this.descriptionResId = builder.descriptionResId;
        this.importance = builder.importance;
        this.vibrationEnabled = builder.vibrationEnabled;
    }

}

/*
 * Immutable consent entry (type, status, timestamp, time zone) built through the nested
 * UserConsentItemBuilder, whose values the constructor copies. Equality and hashing cover all four
 * fields null-safely. Sets of these items, as held by UserConsent, therefore treat two entries
 * that differ only in timestamp or time zone as distinct.
 */
package com.nornera.android.common.data;

public class UserConsentItem
{
    private String type;
    private String status;
    /**
     * Boxed and possibly null; no field is checked for null or range at construction.
     */
    private Long timestamp;
    private String timeZone;

    public UserConsentItem(UserConsentItemBuilder builder)
    {
        this.type = builder.type;
        this.status = builder.status;
        this.timestamp = builder.timestamp;
        this.timeZone = builder.timeZone;
    }

    public String getType()
    {
        return type;
    }

    public String getStatus()
    {
        return status;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getTimeZone()
    {
        return timeZone;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserConsentItem that = (UserConsentItem) o;

        // Two null values count as equal; the getClass comparison excludes subclasses.
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (status != null ? !status.equals(that.status) : that.status != null)
            return false;
        if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null)
            return false;
        return timeZone != null ? timeZone.equals(that.timeZone) : that.timeZone == null;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, each null contributing 0; an item with all four fields
        // null hashes to 0.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        result = 31 * result + (timeZone != null ? timeZone.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "UserConsentItem{" +
                "type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", timeZone='" + timeZone + '\'' +
                '}';
    }

    /**
     * Every field starts null and build does no validation; the builder may be reused, with each
     * build taking its values at that moment.
     */
    public static class UserConsentItemBuilder
    {
        private String type;
        private String status;
        private Long timestamp;
        private String timeZone;

        public UserConsentItemBuilder setType(String type)
        {
            this.type = type;
            return this;
        }

        public UserConsentItemBuilder setStatus(String status)
        {
            this.status = status;
            return this;
        }

        public UserConsentItemBuilder setTimeZone(String timeZone)
        {
            this.timeZone = timeZone;
            return this;
        }

        /**
         * Takes a Long, so a primitive long argument is boxed and null is accepted.
         */
        public UserConsentItemBuilder setTimestamp(Long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        public UserConsentItem build()
        {
            return new UserConsentItem(this);
        }
    }
}

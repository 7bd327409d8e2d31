package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * Defines an object representation for an event entry in the {@link com.nornera.android.core.private_.EventStore}
 */
public class EventEntry
{

    /*
     * State
     * ************************************************************************
     */

    /** The timestamp (epoch milliseconds) of the entry. */
    private long timestamp;

    /** The entry to store. */
    private JSONObject values;

    /** The type of the entry to store. */
    private String eventType;

    /** The storage identifier of the entry in the {@link com.nornera.android.core.private_.EventStore}*/
    private int rowId;

    /** The byte size of the entry */
    private long binarySize;

    /**
     * Never set from the database by EventStore, so entries read back have priority 0 unless the
     * builder sets it.
     */
    private int priority;

    /*
     * Public Constructors
     * ************************************************************************
     */

    /**
     * Creates an entry from the properties of the given builder.
     *
     * @param builder Builder holding the properties of the entry.
     */
    public EventEntry(EventEntry.EventEntryBuilder builder)
    {
        this.timestamp = builder.timestamp;
        this.values = builder.values;
        this.eventType = builder.eventType;
        this.rowId = builder.rowId;
        this.binarySize = builder.binarySize;
        this.priority = builder.priority;
    }

    /*
     * Public Methods
     * ************************************************************************
     */

    public long getTimestamp()
    {
        return timestamp;
    }

    public String getEventType()
    {
        return eventType;
    }

    public JSONObject getValues()
    {
        return values;
    }

    public int getRowId()
    {
        return rowId;
    }

    public long getBinarySize()
    {
        return binarySize;
    }

    /**
     * Compares every field, including rowId, binarySize and priority. Two reads of the same event
     * are equal only if these match too.
     */
    @Override
    public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }

        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        EventEntry that = (EventEntry) o;

        if(timestamp != that.timestamp)
        {
            return false;
        }
        if(rowId != that.rowId)
        {
            return false;
        }
        if(binarySize != that.binarySize)
        {
            return false;
        }
        if(priority != that.priority)
        {
            return false;
        }
        // JSONObject does not override equals, so this is identity equality. Entries holding
        // separately parsed JSON are never equal.
        if(values != null ? !values.equals(that.values) : that.values != null)
        {
            return false;
        }
        return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;
    }

    public int getPriority()
    {
        return priority;
    }

    @Override
    public int hashCode()
    {
        // Follows the usual 31-multiplier pattern, folding each long into an int by XOR of its
        // high and low halves. It uses the same fields as equals.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + (values != null ? values.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + rowId;
        result = 31 * result + (int) (binarySize ^ (binarySize >>> 32));
        result = 31 * result + priority;
        return result;
    }

    @Override
    public String toString()
    {
        return "EventEntry{" +
                "timestamp=" + timestamp +
                ", event=" + values +
                ", eventType='" + eventType + '\'' +
                ", rowId=" + rowId +
                ", binarySize=" + binarySize +
                ", eventPriority=" + priority +
                '}';
    }

    /*
     * Builders
     * ************************************************************************
     */

    /**
     * Builder class for EventEntry
     */
    public final static class EventEntryBuilder
    {
        private JSONObject values;
        private String eventType;
        private int rowId;
        private long timestamp;
        private long binarySize;
        private int priority;

        /**
         * Creates a new builder with no row id set.
         */
        public EventEntryBuilder()
        {
            // -1 marks an entry that is not yet stored. Stored ids from AUTOINCREMENT are at least
            // 1.
            this.rowId = -1;
        }

        /**
         * Sets the timestamp the event occurred
         *
         * @param timestamp The timestamp of the event
         * @return The current builder.
         */
        public EventEntry.EventEntryBuilder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Sets the record byte size
         *
         * @param binarySize The byte size of the event
         * @return The current builder.
         */
        public EventEntry.EventEntryBuilder setBinarySize(long binarySize)
        {
            this.binarySize = binarySize;
            return this;
        }

        /**
         * Sets the parameters for the event
         *
         * @param values Event values, as JSON object.
         * @return The current builder.
         */
        public EventEntry.EventEntryBuilder setValues(JSONObject values)
        {
            this.values = values;
            return this;
        }

        public EventEntry.EventEntryBuilder setPriority(int priority)
        {
            this.priority = priority;
            return this;
        }

        /**
         * Sets the event type for the current event entry.
         *
         * @param eventType Event type of the event.
         * @return The current builder.
         */
        public EventEntry.EventEntryBuilder setEventType(String eventType)
        {
            this.eventType = eventType;
            return this;
        }

        /**
         * The row Id of the entry in the {@link com.nornera.android.core.private_.EventStore}.
         *
         * @param rowId row id.
         * @return The current builder.
         */
        public EventEntry.EventEntryBuilder setRowId(int rowId)
        {
            this.rowId = rowId;
            return this;
        }

        /**
         * Builds the EventEntry object based on the given properties.
         *
         * @return The built EventEntry
         */
        public EventEntry build()
        {
            return new EventEntry(this);
        }
    }
}

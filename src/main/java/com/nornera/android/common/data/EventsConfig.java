/*
 * Holds the limits and switches that govern event collection, sending and storage, plus a
 * per-event-name map of EventConfig entries. It can be built in two ways. The no-argument
 * constructor calls reset() to load every default. The Builder path takes boxed values and
 * replaces each null with the same default. toBuilder() copies the current values back into a
 * Builder, so a config can be cloned with a few fields changed. The isEvent… lookups read the map
 * and fall back to EventConfig's static defaults when the map is null or has no entry for the
 * name.
 */
package com.nornera.android.common.data;

import java.util.HashMap;
import java.util.Map;

public class EventsConfig
{

    // CONSTANTS
    public static final int DEFAULT_LIMIT_WWAN_SIZE = 30 /* KB */ * 1024 /* BYTES */;
    /**
     * The product is computed in int and then widened: 86,400 × 1000 = 86,400,000 ms. This fits
     * below the int limit of about 2.147 billion, so nothing overflows.
     */
    public static final long DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL = 86400 /* 1 DAY */ * 1000 /* MILLIS */;
    public static final boolean DEFAULT_ENABLED = true;
    public static final boolean DEFAULT_V2_ENABLED = true;
    /**
     * 300 × 1024 = 307,200 bytes.
     */
    public static final long DEFAULT_MAX_REQUEST_SIZE = 300 /* KB */ * 1024 /* BYTES */;
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes, still within int range before widening to long.
     */
    private static final long DEFAULT_MIN_FREE_SPACE_REQUIRED = 10 /* MB */ * 1024 /* KB */ * 1024 /* BYTES */;
    private static final int DEFAULT_MAX_MEMORY_SIZE = 10;
    private static final long DEFAULT_MAX_FILE_SIZE = 1 /* MB */ * 1024 /* KB */ * 1024 /* BYTES */;
    private static final int DEFAULT_MAX_DATABASE_ROWS = 500;
    private static final boolean DEFAULT_GZIP_ENABLED = false;
    // FIELDS
    private int limitWWANSize;
    private long tentativeTransmissionsInterval;
    private long minimumFreeSpaceRequired;
    private int maxMemorySize;
    private long maxFileSize;
    private int maxDatabaseRows;
    /**
     * Unlike the other fields this one is public, so callers can flip it directly without going
     * through the Builder.
     */
    public boolean enabled;
    /**
     * Keyed by event name. It can become null only through setEventConfigs(null); the isEvent…
     * lookups, equals and hashCode all handle that case.
     */
    private Map<String, EventConfig> eventConfigs;
    private long maxRequestSize;
    private boolean v2Enabled;
    private boolean gzipEnabled;
    // CONSTRUCTORS
    public EventsConfig()
    {
        // The no-argument constructor relies entirely on reset(), so any field that reset() misses
        // stays at Java's zero or null value.
        reset();
    }
    /**
     * The eventConfigs map is passed by reference. A config built from this Builder therefore
     * shares the same map object with this one, and changes through either are seen by both.
     */
    public Builder toBuilder(){
        return new Builder()
            .withLimitWWANSize(this.limitWWANSize)
            .withTentativeTransmissionsInterval(this.tentativeTransmissionsInterval)
            .withMinimumFreeSpaceRequired(this.minimumFreeSpaceRequired)
            .withMaxMemorySize(this.maxMemorySize)
            .withMaxFileSize(this.maxFileSize)
            .withMaxDatabaseRows(this.maxDatabaseRows)
            .withEnabled(this.enabled)
            .withV2Enabled(this.v2Enabled)
            .withMaxRequestSize(this.maxRequestSize)
            .withEventConfigs(this.eventConfigs)
             .withGzipEnabled(this.gzipEnabled);
    }
    // METHODS
    public void reset()
    {
        limitWWANSize = DEFAULT_LIMIT_WWAN_SIZE;
        tentativeTransmissionsInterval = DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
        minimumFreeSpaceRequired = DEFAULT_MIN_FREE_SPACE_REQUIRED;
        maxMemorySize = DEFAULT_MAX_MEMORY_SIZE;
        maxFileSize = DEFAULT_MAX_FILE_SIZE;
        maxDatabaseRows = DEFAULT_MAX_DATABASE_ROWS;
        enabled = DEFAULT_ENABLED;
        v2Enabled = DEFAULT_V2_ENABLED;
        maxRequestSize = DEFAULT_MAX_REQUEST_SIZE;
        eventConfigs = new HashMap<>();
        gzipEnabled = DEFAULT_GZIP_ENABLED;
    }

    @Override public String toString()
    {
        return "EventsConfig{" +
            "limitWWANSize=" + limitWWANSize +
            ", tentativeTransmissionsInterval=" + tentativeTransmissionsInterval +
            ", minimumFreeSpaceRequired=" + minimumFreeSpaceRequired +
            ", maxMemorySize=" + maxMemorySize +
            ", maxFileSize=" + maxFileSize +
            ", maxDatabaseRows=" + maxDatabaseRows +
            ", enabled=" + enabled +
            ", v2Enabled=" + v2Enabled +
            ", eventConfigs=" + eventConfigs +
            ", maxRequestSize=" + maxRequestSize +
            ", gzipEnabled=" + gzipEnabled +
            '}';
    }

    public int getLimitWWANSize() 
    {
        return limitWWANSize;
    }

    public long getTentativeTransmissionsInterval() 
    {
        return tentativeTransmissionsInterval;
    }

    public long getMinimumFreeSpaceRequired() 
    {
        return minimumFreeSpaceRequired;
    }

    /**
     * Compares all eleven fields; the event map is compared by content through Map.equals, with
     * null equal only to null.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventsConfig that = (EventsConfig) o;

        if (limitWWANSize != that.limitWWANSize) return false;
        if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) return false;
        if (minimumFreeSpaceRequired != that.minimumFreeSpaceRequired) return false;
        if (maxMemorySize != that.maxMemorySize) return false;
        if (maxFileSize != that.maxFileSize) return false;
        if (maxDatabaseRows != that.maxDatabaseRows) return false;
        if (enabled != that.enabled) return false;
        if (v2Enabled != that.v2Enabled) return false;
        if (maxRequestSize != that.maxRequestSize) return false;
        if (gzipEnabled != that.gzipEnabled) return false;
        return eventConfigs != null ? eventConfigs.equals(that.eventConfigs) : that.eventConfigs == null;

    }

    /**
     * Uses the usual 31-multiplier chain. Each long is folded by XOR-ing its high and low 32 bits,
     * so the fields that equals compares all feed in.
     */
    @Override public int hashCode()
    {
        int result = limitWWANSize;
        // For the default 86,400,000 the high half is zero, so the fold yields 86,400,000 itself.
        result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval >>> 32));
        result = 31 * result + (int) (minimumFreeSpaceRequired ^ (minimumFreeSpaceRequired >>> 32));
        result = 31 * result + maxMemorySize;
        result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
        result = 31 * result + maxDatabaseRows;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (v2Enabled ? 1 : 0);
        result = 31 * result + (eventConfigs != null ? eventConfigs.hashCode() : 0);
        result = 31 * result + (int) (maxRequestSize ^ (maxRequestSize >>> 32));
        result = 31 * result + (gzipEnabled ? 1 : 0);
        return result;
    }

    public int getMaxMemorySize()
    {
        return maxMemorySize;
    }

    public long getMaxFileSize()
    {
        return maxFileSize;
    }

    public int getMaxDatabaseRows()
    {
        return maxDatabaseRows;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public long getMaxRequestSize() 
    {
        return maxRequestSize;
    }

    public boolean isV2Enabled()
    {
        return v2Enabled;
    }
    public boolean isGzipEnabled() {return gzipEnabled;}
    public Map<String, EventConfig> getEventConfigs()
    {
        return eventConfigs;
    }

    /**
     * Returns the entry's enabled flag, or EventConfig.defaultEnabled when the map is null or
     * holds no entry for the name.
     */
    public boolean isEventEnabled(String name){
        if(eventConfigs != null){
            EventConfig eventConfig = eventConfigs.get(name);
            if(eventConfig != null){
                return eventConfig.isEnabled();
            }
        }
        return EventConfig.defaultEnabled;
    }

    /**
     * The answer comes from the entry's forced flag, falling back to EventConfig.defaultForced.
     */
    public boolean isEventWakeupEnabled(String name){
        if(eventConfigs != null){
            EventConfig eventConfig = eventConfigs.get(name);
            if(eventConfig != null){
                return eventConfig.isForced();
            }
        }
        return EventConfig.defaultForced;
    }

    /**
     * The answer comes from the entry's critical flag, falling back to
     * EventConfig.defaultCritical.
     */
    public boolean isEventLoggingEnabled(String name){
        if(eventConfigs != null){
            EventConfig eventConfig = eventConfigs.get(name);
            if(eventConfig != null){
                return eventConfig.isCritical();
            }
        }
        return EventConfig.defaultCritical;
    }

    /**
     * The answer comes from the entry's realTime flag, falling back to
     * EventConfig.defaultRealTime.
     */
    public boolean isEventTransmissionEnabled(String name){
        if(eventConfigs != null){
            EventConfig eventConfig = eventConfigs.get(name);
            if(eventConfig != null){
                return eventConfig.isRealTime();
            }
        }
        return EventConfig.defaultRealTime;
    }

    /**
     * Stores the given map as is, null included. Unlike the Builder path, null is not replaced
     * with an empty map here.
     */
    public void setEventConfigs(Map<String, EventConfig> eventConfigs) {
        this.eventConfigs = eventConfigs;
    }

    /**
     * Auto-unboxes each Builder value or uses its default. For example, new
     * Builder().withMaxDatabaseRows(100).build() gives 100 rows, 30,720 WWAN bytes and an empty
     * event map.
     */
    public EventsConfig(Builder builder)

    {
        this.limitWWANSize = builder.limitWWANSize != null ? builder.limitWWANSize : DEFAULT_LIMIT_WWAN_SIZE;
        this.tentativeTransmissionsInterval = builder.tentativeTransmissionsInterval != null ? builder.tentativeTransmissionsInterval : DEFAULT_TENTATIVE_TRANSMISSIONS_INTERVAL;
        this.minimumFreeSpaceRequired = builder.minimumFreeSpaceRequired != null ? builder.minimumFreeSpaceRequired : DEFAULT_MIN_FREE_SPACE_REQUIRED;
        this.maxMemorySize = builder.maxMemorySize != null ? builder.maxMemorySize : DEFAULT_MAX_MEMORY_SIZE;
        this.maxFileSize = builder.maxFileSize != null ? builder.maxFileSize : DEFAULT_MAX_FILE_SIZE;
        this.maxDatabaseRows = builder.maxDatabaseRows != null ? builder.maxDatabaseRows : DEFAULT_MAX_DATABASE_ROWS;
        this.enabled = builder.enabled != null ? builder.enabled : DEFAULT_ENABLED;
        this.v2Enabled = builder.v2Enabled != null ? builder.v2Enabled : DEFAULT_V2_ENABLED;
        this.maxRequestSize = builder.maxRequestSize != null ? builder.maxRequestSize : DEFAULT_MAX_REQUEST_SIZE;
        this.eventConfigs = builder.eventConfigs != null ? builder.eventConfigs : new HashMap<String, EventConfig>();
        this.gzipEnabled = builder.gzipEnabled != null ? builder.gzipEnabled : DEFAULT_GZIP_ENABLED;
    }

    /**
     * Fields are boxed so that null means "not set", which the EventsConfig(Builder) constructor
     * turns into the default.
     */
    public static class Builder
    {
        private Integer limitWWANSize;
        private Long tentativeTransmissionsInterval;
        private Long minimumFreeSpaceRequired;
        private Integer maxMemorySize;
        private Long maxFileSize;
        private Integer maxDatabaseRows;
        private Boolean enabled;
        private Boolean v2Enabled;
        private Long maxRequestSize;
        private Map<String, EventConfig> eventConfigs;
        private Boolean gzipEnabled;

        public Builder withLimitWWANSize(Integer limitWWANSize)
        {
            this.limitWWANSize = limitWWANSize;
            return this;
        }
        
        public Builder withMinimumFreeSpaceRequired(Long minimumFreeSpaceRequired)
        {
            this.minimumFreeSpaceRequired = minimumFreeSpaceRequired;
            return this;
        }
        
        public Builder withMaxFileSize(Long maxFileSize)
        {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public Builder withMaxRequestSize(Long maxRequestSize)
        {
            this.maxRequestSize = maxRequestSize;
            return this;
        }

        public Builder withTentativeTransmissionsInterval(Long tentativeTransmissionsInterval)
        {
            this.tentativeTransmissionsInterval = tentativeTransmissionsInterval;
            return this;
        }

        public Builder withMaxMemorySize(Integer maxMemorySize)
        {
            this.maxMemorySize = maxMemorySize;
            return this;
        }

        public Builder withMaxDatabaseRows(Integer maxDatabaseRows)
        {
            this.maxDatabaseRows = maxDatabaseRows;
            return this;
        }

        public Builder withEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public Builder withV2Enabled(Boolean v2Enabled)
        {
            this.v2Enabled = v2Enabled;
            return this;
        }
        public Builder withGzipEnabled(Boolean gzipEnabled){
            this.gzipEnabled = gzipEnabled;
            return this;
        }
        /**
         * The map is kept by reference and passed on unchanged to the built config.
         */
        public Builder withEventConfigs(Map<String, EventConfig> eventConfigs)
        {
            this.eventConfigs = eventConfigs;
            return this;
        }

        /**
         * Can be called more than once. Each call yields a separate EventsConfig, but all of them
         * share the same event map if one was set.
         */
        public EventsConfig build()
        {
            return new EventsConfig(this);
        }
    }
}

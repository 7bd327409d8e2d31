/*
 * Holds per-event settings: a priority and four flags. The settings are built only through
 * EventConfigBuilder, whose null fields fall back to class-wide defaults that are read at build
 * time.
 */
package com.nornera.android.common.data;

public class EventConfig
{
    /**
     * These defaults are public, static and not final. Changing one affects only configs built
     * afterwards.
     */
    public static int defaultPriority = Integer.MAX_VALUE;

    public static boolean defaultForced = false;

    public static boolean defaultRealTime = false;

    public static boolean defaultEnabled = true;

    public static boolean defaultCritical = false;

    /**
     * Assigned only in the constructor; there are no setters, so values do not change after build.
     */
    private int priority;

    private boolean enabled;

    private boolean forced;

    private boolean realTime;

    private boolean critical;

    public int getPriority()
    {
        return priority;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isForced()
    {
        return forced;
    }

    public boolean isRealTime()
    {
        return realTime;
    }

    public boolean isCritical()
    {
        return critical;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o )
        {
            return true;
        }
        // instanceof is used here, so a subclass instance with matching fields also compares
        // equal.
        if( !( o instanceof EventConfig ) )
        {
            return false;
        }

        EventConfig that = ( EventConfig ) o;

        if( priority != that.priority )
        {
            return false;
        }
        if( enabled != that.enabled )
        {
            return false;
        }
        if( forced != that.forced )
        {
            return false;
        }
        if( realTime != that.realTime )
        {
            return false;
        }
        return critical == that.critical;

    }

    @Override
    public int hashCode()
    {
        // Starts from the priority and wraps on overflow. For example, with all defaults,
        // 31*Integer.MAX_VALUE wraps to 2,147,483,617, and adding 1 for enabled gives
        // 2,147,483,618.
        int result = priority;
        result = 31 * result + ( enabled ? 1 : 0 );
        result = 31 * result + ( forced ? 1 : 0 );
        result = 31 * result + ( realTime ? 1 : 0 );
        result = 31 * result + ( critical ? 1 : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "EventConfig{" +
               "priority=" + priority +
               ", enabled=" + enabled +
               ", forced=" + forced +
               ", realTime=" + realTime +
               ", critical=" + critical +
               '}';
    }

    /**
     * Each value is the builder's non-null value or, when it is null, the current default.
     */
    private EventConfig( EventConfigBuilder builder )
    {
        this.priority = builder.priority != null ? builder.priority : defaultPriority;
        this.enabled = builder.enabled != null ? builder.enabled : defaultEnabled;
        this.forced = builder.forced != null ? builder.forced : defaultForced;
        this.realTime = builder.realTime != null ? builder.realTime : defaultRealTime;
        this.critical = builder.critical != null ? builder.critical : defaultCritical;
    }

    /**
     * Chainable setters; passing null restores the default at the next build.
     */
    public static class EventConfigBuilder
    {
        private Integer priority;

        private Boolean forced;

        private Boolean realTime;

        private Boolean enabled;

        private Boolean critical;

        public EventConfigBuilder setPriority( Integer priority )
        {
            this.priority = priority;
            return this;
        }

        public EventConfigBuilder setRealTime( Boolean realTime )
        {
            this.realTime = realTime;
            return this;
        }

        public EventConfigBuilder setEnabled( Boolean enabled )
        {
            this.enabled = enabled;
            return this;
        }

        public EventConfigBuilder setCritical( Boolean critical )
        {
            this.critical = critical;
            return this;
        }

        public EventConfigBuilder setForced( Boolean forced )
        {
            this.forced = forced;
            return this;
        }

        public EventConfig build()
        {
            return new EventConfig( this );
        }
    }
}

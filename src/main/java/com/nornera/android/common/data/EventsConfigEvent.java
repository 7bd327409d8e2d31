/*
 * Wraps an sdk string together with an EventsConfig as a bus event. Equality requires both parts
 * to match, with null equal only to null, and the hash is 31 × sdk hash + config hash, with 0
 * standing for either null part.
 */
package com.nornera.android.common.data;

public class EventsConfigEvent implements BusEvent
{

    // FIELDS
    private String sdk;
    private EventsConfig eventsConfig;
    // CONSTRUCTORS
    public EventsConfigEvent(String sdk, EventsConfig eventsConfig)
    {
        this.sdk = sdk;
        this.eventsConfig = eventsConfig;
    }
    // METHODS
    public String getSdk() {return sdk;}
    public EventsConfig getEventsConfig() {return eventsConfig;}

    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventsConfigEvent that = (EventsConfigEvent) o;

        // Returns false when exactly one sdk is null or the two strings differ; the config
        // comparison runs only after this passes.
        if (sdk != null ? !sdk.equals(that.sdk) : that.sdk != null) return false;
        return eventsConfig != null ? eventsConfig.equals(that.eventsConfig) : that.eventsConfig == null;

    }

    @Override public int hashCode()
    {
        int result = sdk != null ? sdk.hashCode() : 0;
        result = 31 * result + (eventsConfig != null ? eventsConfig.hashCode() : 0);
        return result;
    }

    @Override public String toString()
    {
        return "EventsConfigEvent{" +
            "sdk='" + sdk + '\'' +
            ", eventsConfig=" + eventsConfig +
            '}';
    }
}

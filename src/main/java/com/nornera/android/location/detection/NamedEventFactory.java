package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.common.data.CustomEvent;

import java.util.Map;

/**
 * Builds the custom event of a localized event; it is published once the localization is
 * refreshed.
 */
public class NamedEventFactory implements EventFactory
{
    private final String eventName;

    private final Map<String, String> parameters;

    public NamedEventFactory(String eventName, Map<String, String> parameters)
    {
        this.eventName = eventName;
        this.parameters = parameters;
    }

    @Override
    public BusEvent create(Visit visitEvent)
    {
        return new CustomEvent(eventName, parameters);
    }
}

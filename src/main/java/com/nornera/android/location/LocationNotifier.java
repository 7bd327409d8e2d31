package com.nornera.android.location;

import com.nornera.android.common.data.EventBus;
import com.nornera.android.location.detection.LocationRefreshEvent;

/**
 * Tells the bus that a localization refresh started and why.
 */
public class LocationNotifier
{
    private final EventBus eventBus;

    public LocationNotifier(EventBus eventBus)
    {
        this.eventBus = eventBus;
    }

    public void notifyTimerStarted(String reason)
    {
        eventBus.publish(new LocationRefreshEvent(reason));
    }
}

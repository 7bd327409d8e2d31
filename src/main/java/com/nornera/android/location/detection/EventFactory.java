package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;

/**
 * Builds an event tied to the current localization; the visit is null when no location is known.
 */
public interface EventFactory
{
    BusEvent create(Visit visitEvent);
}

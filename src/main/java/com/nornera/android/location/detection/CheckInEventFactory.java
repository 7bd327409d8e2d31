package com.nornera.android.location.detection;

import com.nornera.android.common.data.BusEvent;
import com.nornera.android.location.CheckIn;

/**
 * Builds the CheckInEvent of a check-in, linked to the visit it happened at.
 */
public class CheckInEventFactory implements EventFactory
{
    private final CheckIn checkIn;

    public CheckInEventFactory(CheckIn checkIn)
    {
        this.checkIn = checkIn;
    }

    @Override
    public BusEvent create(Visit visitEvent)
    {
        return new CheckInEvent(checkIn, visitEvent);
    }
}

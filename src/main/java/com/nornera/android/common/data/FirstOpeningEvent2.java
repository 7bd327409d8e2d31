package com.nornera.android.common.data;

/**
 * Published once, the first time the app reaches the foreground.
 */
public class FirstOpeningEvent2 implements BusEvent
{

    public FirstOpeningEvent2()
    {
    }
}

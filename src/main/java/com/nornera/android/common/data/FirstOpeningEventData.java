/*
 * Bus event with no fields, published the first time the foreground is reached.
 */
package com.nornera.android.common.data;

public class FirstOpeningEventData implements BusEvent
{

    public FirstOpeningEventData()
    {
    }
}

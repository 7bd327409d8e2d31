/*
 * Fixes the SDK category to "common" for subclasses and passes their builder to the base class
 * unchanged.
 */
package com.nornera.android.common.data;

public abstract class CommonEvent extends AnalyticsEvent
{
    
    protected CommonEvent(Builder builder)
    {
        super(builder);
    }

    @Override
    protected String getCategory()
    {
        return "common";
    }
}

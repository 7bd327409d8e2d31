/*
 * Base for engage analytics events; it fixes the category to "engage" for every subclass.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.AnalyticsEvent;

public abstract class EngageBaseEvent extends AnalyticsEvent
{

    protected EngageBaseEvent(Builder builder)
    {
        super(builder);
    }

    @Override
    protected String getCategory()
    {
        return "engage";
    }

}

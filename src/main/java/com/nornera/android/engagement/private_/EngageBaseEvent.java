package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.Event2;

/**
 * Base for engage analytics events; fixes the category to "engage".
 */
public abstract class EngageBaseEvent extends Event2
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

package com.nornera.android.core.util;

import android.content.Context;

public class ClockImpl implements Clock
{
    private final Context context;

    public ClockImpl(Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public Float getDensityRatio()
    {
        return context.getResources().getDisplayMetrics().density;
    }
}

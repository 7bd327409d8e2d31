/*
 * Records one screen view by pairing the screen session's id and its start and end times with the
 * enclosing user session's id, under the type "screen_view_event".
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScreenViewEvent extends CommonEvent
{
    private ScreenViewEventData screenViewData;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> map = new HashMap<>();
        // Both sessions must be present on the data, since each getter result is dereferenced
        // without a check.
        map.put("user_session_id", screenViewData.getUserSession().getSessionId());
        // screen_name is filled from the screen session's id, not from a separate name field.
        map.put("screen_name", screenViewData.getScreenSession().getSessionId());
        // Start and end times are stored as the session returns them, with no conversion.
        map.put("start_time", screenViewData.getScreenSession().getSessionStartTime());
        map.put("end_time", screenViewData.getScreenSession().getSessionEndTime());
        return map;

    }
/**
     * Builder implementation for {@link ScreenViewEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<ScreenViewEvent.Builder>
    {

        private ScreenViewEventData screenViewData;

        public Builder setScreenViewData(ScreenViewEventData screenViewData)
        {
            this.screenViewData = screenViewData;
            return this;
        }

        public ScreenViewEvent create()
        {
            return new ScreenViewEvent(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    /**
     * Private, so instances come only from Builder.create() after setScreenViewData.
     */
    private ScreenViewEvent(Builder builder)
    {
        super(builder);
        this.screenViewData = builder.screenViewData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "screen_view_event";
    }
}

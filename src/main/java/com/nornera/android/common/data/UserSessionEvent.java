/*
 * Reports a user session's id and its start and end times under the type "user_session_event";
 * unlike ScreenViewEvent, it uses only the user session.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserSessionEvent extends CommonEvent
{
    private UserSessionEventData sessionData;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> map = new HashMap<>();
        // All three values come from the same user session object, so a null sessionData or
        // session fails here.
        map.put("user_session_id", sessionData.getUserSession().getSessionId());
        // The keys are session_start_time and session_end_time, distinct from ScreenViewEvent's
        // start_time and end_time.
        map.put("session_start_time", sessionData.getUserSession().getSessionStartTime());
        map.put("session_end_time", sessionData.getUserSession().getSessionEndTime());
        return map;

    }
/**
     * Builder implementation for {@link UserSessionEvent}.
     */
    public static class Builder extends AnalyticsEvent.Builder<UserSessionEvent.Builder>
    {

        private UserSessionEventData sessionData;

        public Builder setSessionData(UserSessionEventData sessionData)
        {
            this.sessionData = sessionData;
            return this;
        }

        public UserSessionEvent create()
        {
            return new UserSessionEvent(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    /**
     * Private, so creation goes through Builder.create().
     */
    private UserSessionEvent(Builder builder)
    {
        super(builder);
        this.sessionData = builder.sessionData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "user_session_event";
    }
}

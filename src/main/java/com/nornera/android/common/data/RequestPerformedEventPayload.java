/*
 * Logs a performed request: RequestLogMapper.toRequestMap turns the request overview into
 * properties, and the type is fixed to "request_performed_event".
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.RequestLogMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestPerformedEventPayload extends CommonEvent
{
    private RequestPerformedEvent requestData;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        // This raw HashMap copy is what buildEvent fills with common fields, so the mapper's
        // result stays untouched; entries are not type-checked against Serializable at this point.
        return new HashMap(RequestLogMapper.toRequestMap(this.requestData.getRequestOverview()));
    }
/**
     * Builder implementation for {@link RequestPerformedEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<RequestPerformedEventPayload.Builder>
    {

        private RequestPerformedEvent requestData;

        /**
         * This must be called before create(), because getProperties reads requestData without a
         * null check.
         */
        public Builder setRequestData(RequestPerformedEvent requestData)
        {
            this.requestData = requestData;
            return this;
        }


        public RequestPerformedEventPayload create()
        {
            return new RequestPerformedEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private RequestPerformedEventPayload(Builder builder)
    {
        super(builder);
        this.requestData = builder.requestData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "request_performed_event";
    }
}

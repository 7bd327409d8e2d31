/*
 * Reports the user request parameters as a general data event by reusing RequestPayload.toMap and
 * dropping four keys before the common fields are added.
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class GeneralDataEventPayload extends CommonEvent
{
    private GeneralDataEvent generalData;


    @Override
    protected Map<String, Serializable> getProperties()
    {

        // The copy comes first, so the removals below and buildEvent's later writes act on this
        // map and not on whatever toMap returned.
        Map<String, Serializable> map = new HashMap<>(RequestPayload.toMap(this.generalData.getUserRequestParams()));

        // These four keys never reach the event; removing a key that is absent from the map has no
        // effect.
        map.remove("permissions");
        map.remove("runtime_permissions");
        map.remove("con");
        map.remove("mob_con_type");
        return map;

    }
/**
     * Builder implementation for {@link GeneralDataEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<GeneralDataEventPayload.Builder>
    {

        private GeneralDataEvent generalData;

        /**
         * This must be set before create(), because getProperties dereferences it without a check.
         */
        public Builder setGeneralData(GeneralDataEvent generalData)
        {
            this.generalData = generalData;
            return this;
        }


        public GeneralDataEventPayload create()
        {
            return new GeneralDataEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private GeneralDataEventPayload(Builder builder)
    {
        super(builder);
        this.generalData = builder.generalData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "general_data_event";
    }
}

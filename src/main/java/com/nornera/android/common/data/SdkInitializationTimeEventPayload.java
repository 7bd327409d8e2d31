/*
 * Reports the SDK initialization time, the main-thread flag and the module from a
 * SdkInitializationTimeEvent under the type "sdk_initialization_time_event".
 */
package com.nornera.android.common.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SdkInitializationTimeEventPayload extends CommonEvent
{

    private SdkInitializationTimeEvent sdkInitData;



    /**
     * Public, unlike the sibling events' constructors, so it can be called directly with a Builder
     * as well as through create().
     */
    public SdkInitializationTimeEventPayload(Builder builder)
    {
        super(builder);
        this.sdkInitData = builder.sdkInitData;

    }

    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> properties = new HashMap<>();

        properties.put("sdk_initialization_time", sdkInitData.getSdkInitializationTime());
        // The flag is autoboxed to Boolean, which is Serializable and so fits the map's value
        // type.
        properties.put("sdk_main_thread_initialization", sdkInitData.isMainThread());
        properties.put("sdk_module", sdkInitData.getModule());

        return properties;
    }
/**
     * Builder implementation for {@link SdkInitializationTimeEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<SdkInitializationTimeEventPayload.Builder>
    {

        /**
         * Stays null unless setSdkInitData is called, and getProperties then fails on its first
         * put.
         */
        private SdkInitializationTimeEvent sdkInitData;

        public Builder setSdkInitData(SdkInitializationTimeEvent sdkInitData)
        {
            this.sdkInitData = sdkInitData;
            return this;
        }


        public SdkInitializationTimeEventPayload create()
        {
            return new SdkInitializationTimeEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }

    @Override
    protected String getEventType()
    {
        return "sdk_initialization_time_event";
    }
}

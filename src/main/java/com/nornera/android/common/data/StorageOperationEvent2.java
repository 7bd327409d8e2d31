package com.nornera.android.common.data;

import com.nornera.android.core.private_.StorageStatsMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Storage operation event mapped through StorageStatsMapper.
 */
public class StorageOperationEvent2 extends CommonEvent
{
    private StorageOperationEvent storageData;


    @Override
    protected Map<String, Serializable> getProperties() {
        // Copied into a new HashMap so the common fields can be added; storageData must be set.
        return new HashMap(StorageStatsMapper.toStorageMap(this.storageData.getStorageOperation()));
    }
/**
     * Builder implementation for {@link StorageOperationEvent2}.
     */
    public static class Builder extends AnalyticsEvent.Builder<StorageOperationEvent2.Builder>
    {

        private StorageOperationEvent storageData;

        public Builder setStorageData(StorageOperationEvent storageData)
        {
            this.storageData = storageData;
            return this;
        }


        /**
         * No validation; storageData may still be null here.
         */
        public StorageOperationEvent2 create()
        {
            return new StorageOperationEvent2(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private StorageOperationEvent2(Builder builder)
    {
        super(builder);
        this.storageData = builder.storageData;
    }
/**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "storage_operation_event";
    }
}

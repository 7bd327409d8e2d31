/*
 * Turns a storage operation record into event properties with StorageStatsMapper.toStorageMap,
 * under the type "storage_operation_event".
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.StorageStatsMapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class StorageOperationEventPayload extends CommonEvent
{
    private StorageOperationEvent storageData;


    @Override
    protected Map<String, Serializable> getProperties() {
        // This raw HashMap copy is the map that buildEvent extends with common fields, leaving the
        // mapper's own result untouched; entries are not type-checked against Serializable here.
        return new HashMap(StorageStatsMapper.toStorageMap(this.storageData.getStorageOperation()));
    }
/**
     * Builder implementation for {@link StorageOperationEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<StorageOperationEventPayload.Builder>
    {

        private StorageOperationEvent storageData;

        /**
         * This is required before create(), and neither the builder nor the constructor checks it
         * for null.
         */
        public Builder setStorageData(StorageOperationEvent storageData)
        {
            this.storageData = storageData;
            return this;
        }


        public StorageOperationEventPayload create()
        {
            return new StorageOperationEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    private StorageOperationEventPayload(Builder builder)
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

/*
 * Turns a BackupDetectionEvent into event properties: "state" is put directly, while the
 * first-install and system-saved timestamps go through MapUtils.putIfNotNull. The builder's
 * constructor is private, so callers start from builder(), set the backup state plus device info
 * and timestamp, then call create().
 */
package com.nornera.android.common.data;

import com.nornera.android.core.util.MapUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BackupDetectionEventPayload extends CommonEvent
{
    private BackupDetectionEvent backupState;


    @Override
    protected Map<String, Serializable> getProperties()
    {
        Map<String, Serializable> properties = new HashMap<>();

        // This is put unconditionally, so a null state is still stored under this key as a null
        // value.
        properties.put("state", backupState.getState());

        MapUtils.putIfNotNull(properties, "first_install_ts",  backupState.getFirstInstallTimestamp());
        MapUtils.putIfNotNull(properties, "system_ts",  backupState.getSystemSavedTimestamp());

        return  properties;
    }
/**
     * Builder implementation for {@link BackupDetectionEventPayload}.
     */
    public static class Builder extends AnalyticsEvent.Builder<BackupDetectionEventPayload.Builder>
    {

        private BackupDetectionEvent backupState;

        private Builder()
        {
        }

        public Builder setBackupState(BackupDetectionEvent backupState)
        {
            this.backupState = backupState;
            return this;
        }


        public BackupDetectionEventPayload create()
        {
            return new BackupDetectionEventPayload(this);
        }

        @Override
        public Builder build()
        {
            return this;
        }
    }


    /**
     * Protected rather than private like the sibling events' constructors, so subclasses can call
     * it.
     */
    protected BackupDetectionEventPayload(Builder builder)
    {
        super(builder);
        this.backupState = builder.backupState;
    }
/**
     * @return Returns a new builder.
     */
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * @return Returns the event type.
     */
    @Override
    protected String getEventType()
    {
        return "backup_detection_event";
    }
}

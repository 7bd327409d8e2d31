/*
 * Mutable, JSON-storable twin of PeriodicRequestSettings. RequestRegistry turns settings into one
 * with the copying constructor and writes the output of parseToJSON. It reads stored text back
 * through the JSONObject constructor followed by toSettings. The field mapping lives in
 * PeriodicRequestSettingsSerializer, which reaches the package-visible fields directly.
 */
package com.nornera.android.common.data;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

/**
 * @suppress
 */
public class PeriodicRequestSettingsData implements JsonModel
{
    //region Properties
    String periodicTaskAction;
    String periodicTaskDescription;
    int periodicTaskId;
    long period;
    long periodFlex;

    String retryTaskAction;
    String retryTaskDescription;
    int retryTaskId;
    int maxRetries;
    long backoffTime;

    boolean opportunisticUpdatesEnabled;

    //endregion

    //region Constructors

    public PeriodicRequestSettingsData()
    {
        super();
    }


    //endregion

    //region Public Methods

    public PeriodicRequestSettings toSettings()
    {
        return new PeriodicRequestSettings.Builder()
                .setPeriodicTaskAction(periodicTaskAction)
                .setPeriodicTaskDescription(periodicTaskDescription)
                .setPeriodicTaskId(periodicTaskId)
                .setPeriod(period)
                .setPeriodFlex(periodFlex)
                .setRetryTaskAction(retryTaskAction)
                .setRetryTaskDescription(retryTaskDescription)
                .setRetryTaskId(retryTaskId)
                .setMaxRetries(maxRetries)
                .setBackoffTime(backoffTime)
                .setOpportunisticUpdatesEnabled(opportunisticUpdatesEnabled)
                .build();
    }

    @Override
    public void parseFromJSON(JSONObject json)
    {
        // Can throw NetworkException without declaring it, because the serializer rethrows it
        // unchecked; a caller that wants to handle it must catch Exception.
        PeriodicRequestSettingsSerializer.fromJson(this, json);
    }

    @Override
    public JSONObject parseToJSON()
            throws NetworkException
    {
        return PeriodicRequestSettingsSerializer.toJson(this);
    }

    //endregion

    //region Constructors


    public PeriodicRequestSettingsData(JSONObject json)
    {
        // Fields absent from json keep their defaults of 0, false or null.
        this();
        parseFromJSON(json);
    }

    /**
     * Copies every field of the settings, the reverse of toSettings.
     */
    public PeriodicRequestSettingsData(PeriodicRequestSettings settings)
    {
        this.periodicTaskAction = settings.getPeriodicTaskAction();
        this.periodicTaskDescription = settings.getPeriodicTaskDescription();
        this.periodicTaskId = settings.getPeriodicTaskId();
        this.period = settings.getPeriod();
        this.periodFlex = settings.getPeriodFlex();

        this.retryTaskAction = settings.getRetryTaskAction();
        this.retryTaskDescription = settings.getRetryTaskDescription();
        this.retryTaskId = settings.getRetryTaskId();
        this.maxRetries = settings.getMaxRetries();
        this.backoffTime = settings.getBackoffTime();
        this.opportunisticUpdatesEnabled = settings.isOpportunisticUpdatesEnabled();
    }

    //endregion
}

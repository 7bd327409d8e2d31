/*
 * Engage-specific remote settings. parseFromResponse takes the "engage" object out of a
 * RemoteConfig, EngageJsonParser fills the analytics field from it, and toConfig turns the result
 * into an EngageSdkConfig.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.common.data.CacheConfig;
import com.nornera.android.common.data.RemoteConfig;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

import org.json.JSONObject;

public class EngageSettings implements JsonModel {

    public static final String logTag = Logger.getTag(EngageSettings.class);

    CacheConfig analytics;

    public void parseFromResponse(RemoteConfig config) {
        // Any failure is swallowed, including the NetworkException the parser throws without
        // declaring it. Fields already set keep their values, and a missing "engage" property
        // changes nothing.
        try {
            JSONObject engage = config.getProperty("engage");
            if (engage != null) {
                parseFromJSON(engage);
            }
        } catch (Throwable e) {
            // ignored: settings stay unchanged
        }
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) {
        EngageJsonParser.fillFromJson(this, jsonObject);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return EngageJsonParser.toJson(this);
    }

    public EngageSdkConfig toConfig() {
        EngageSdkConfig.EngageSdkConfigBuilder builder = new EngageSdkConfig.EngageSdkConfigBuilder();

        if (this.analytics != null) {
            // Without analytics the builder gets no events config, so the built config falls back
            // to a new EventsConfig holding only the default event entries.
            builder.setEventsConfig(analytics.toCacheableRequest());
        }

        return builder.build();
    }
}

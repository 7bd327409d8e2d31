/*
 * Holds one id and its reliability as raw strings, which IdReliabilityJson fills and writes out,
 * and turns them into a Label whose reliability comes from AccuracyParser.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class IdReliability implements JsonModel {

    String id;
    String reliability;

    /**
     * Each call builds a new Label from the current field values, and a null reliability string is
     * passed to AccuracyParser as it is.
     */
    Label toModel() {
        return new Label.Builder().setId(id)
                .setReliability(AccuracyParser.parseAccuracy(reliability))
                .build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        IdReliabilityJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return IdReliabilityJson.toJson(this);
    }
}

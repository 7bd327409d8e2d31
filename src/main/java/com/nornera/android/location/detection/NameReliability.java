/*
 * Holds a name and its reliability as raw strings, which NameReliabilityJson reads and writes, and
 * converts them into a StoreChain with the reliability parsed by AccuracyParser.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class NameReliability implements JsonModel {

    String name;
    String reliability;

    /**
     * Each call builds a new StoreChain from the current field values.
     */
    StoreChain toModel() {
        return new StoreChain.Builder().setName(name)
                .setReliability(AccuracyParser.parseAccuracy(reliability))
                .build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        NameReliabilityJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return NameReliabilityJson.toJson(this);
    }
}

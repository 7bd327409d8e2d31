/*
 * Holds a name, an id and a reliability string, which NamedReliabilityJson serializes, and turns
 * them into a Place with the reliability parsed by AccuracyParser.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class NamedReliability implements JsonModel {

    String name;
    String id;
    String reliability;

    /**
     * Fields that parsing left null are passed to the builder as null.
     */
    Place toModel() {
        return new Place.Builder().setName(name)
                .setId(id)
                .setReliability(AccuracyParser.parseAccuracy(reliability))
                .build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        NamedReliabilityJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return NamedReliabilityJson.toJson(this);
    }
}

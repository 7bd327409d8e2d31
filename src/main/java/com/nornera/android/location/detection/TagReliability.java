/*
 * Holds a tag and a reliability string, which TagReliabilityJson serializes, and turns them into a
 * UserContext with the reliability parsed by AccuracyParser.
 */
package com.nornera.android.location.detection;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class TagReliability implements JsonModel {

    String tag;
    String reliability;

    /**
     * Every call builds a new UserContext from the current fields.
     */
    UserContext toModel() {
        return new UserContext.Builder().setTag(tag)
                .setReliability(AccuracyParser.parseAccuracy(reliability))
                .build();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj) {
        TagReliabilityJson.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException {
        return TagReliabilityJson.toJson(this);
    }
}

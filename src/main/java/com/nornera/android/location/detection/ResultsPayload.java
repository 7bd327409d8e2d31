/*
 * Parses a server response into PlaceVisit entries and converts each one into a VisitResult.
 * ResultsJsonParser does the JSON work, and this class holds the parsed set between the two steps.
 */
package com.nornera.android.location.detection;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.nornera.android.core.private_.JsonModel;
import com.nornera.android.core.private_.NetworkException;

public class ResultsPayload implements
        JsonModel
{
    Set<PlaceVisit> places;

    /**
     * Parsing must come first because buildRecords reads the places set that parsing fills.
     */
    public Set<VisitResult> parseResults(JSONObject jsonObject)
    {
        parseFromJSON(jsonObject);
        return buildRecords();
    }

    @Override
    public void parseFromJSON(final JSONObject jsonObj)
    {
        ResultsJsonParser.fromJson(this, jsonObj);
    }

    @Override
    public JSONObject parseToJSON() throws NetworkException
    {
        return ResultsJsonParser.toJson(this);
    }

    private Set<VisitResult> buildRecords()
    {
        if (places != null)
        {
            Set<VisitResult> records = new HashSet<>();
            for (PlaceVisit place : places)
            {
                VisitResult record = place.toModel();
                records.add(record);
            }
            return records;
        }
        else
        {
            // Null when no parse on this object has yet found a "results" key; an empty array
            // gives an empty set instead.
            return null;
        }
    }
}

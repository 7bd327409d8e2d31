package com.nornera.android.core.private_;

import org.json.JSONObject;

/**
 * A model that reads itself from and writes itself to JSON.
 */
public interface JsonModel
{
    void parseFromJSON(JSONObject json);

    JSONObject parseToJSON() throws NetworkException;
}

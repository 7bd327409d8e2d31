/*
 * Writes a CellInfoBatch as a "network_info" array of per-cell objects plus a "ts" number, and
 * fills a batch back from that shape. Any JSONException is wrapped in NetworkException.
 * CellInfoRecord.parseToJSON and parseFromJSON produce and consume each array element.
 */
package com.nornera.android.location.detection;

import java.util.Vector;

import com.nornera.android.core.private_.NetworkException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfoBatchJson
{
    public static JSONObject toJson(CellInfoBatch model) throws NetworkException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            // When cells is null, the "network_info" key is left out entirely rather than written
            // as an empty array. Null elements inside the list are dropped.
            if (model.cells != null)
            {
                JSONArray cellArray = new JSONArray();
                for(CellInfoRecord cell : model.cells)
                {
                    if (cell != null)
                    {
                        cellArray.put(cell.parseToJSON());
                    }
                }
                jsonObject.put("network_info", cellArray);
            }
            jsonObject.put("ts", model.timestamp);
        }
        catch(JSONException e)
        {
            throw new NetworkException("Failed to parse json: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static void fromJson(CellInfoBatch model, JSONObject jsonObject)
    {
        try
        {
            if (!jsonObject.isNull("network_info"))
            {
                // The list is replaced before any element is read. If element i is not an object,
                // the exception leaves cells holding only the first i records.
                model.cells = new Vector<CellInfoRecord>();
                JSONArray cellArray = jsonObject.optJSONArray("network_info");
                // optJSONArray gives null when "network_info" holds a non-array value, and cells
                // then stays an empty list.
                if (cellArray != null)
                {
                    for (int i = 0; i < cellArray.length(); i++)
                    {
                        CellInfoRecord cell = new CellInfoRecord();
                        cell.parseFromJSON(cellArray.getJSONObject(i));
                        model.cells.add(cell);
                    }
                }
            }
            if (!jsonObject.isNull("ts"))
            {
                model.timestamp = jsonObject.getLong("ts");
            }
        }
        catch(JSONException e)
        {
            // rethrow always throws and does not return. The throw keyword only lets the compiler
            // treat this path as ending, and the NetworkException leaves parseFromJSON undeclared.
            throw rethrow(new NetworkException("Failed to parse json: " + e.getMessage(), e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}

package com.nornera.android.core.private_;

import com.nornera.android.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON request body by string concatenation: each entry's values object becomes one
 * element of a "records" array, followed by a "common_data" object when any common data exists.
 * Common data accumulates across addCommonData calls and is included in every later batch,
 * converted recursively so lists and sets become JSON arrays and maps become JSON objects. The
 * bytes are wrapped in a records-type Payload tagged with the origin given to the constructor.
 */
public class JsonBatchSerializer implements RecordSerializer {

    private static final String TAG = Logger.getTag(JsonBatchSerializer.class);

    private int origin;
    private Map<String, Serializable> commonData;

    public JsonBatchSerializer(int origin) {
        this.origin = origin;
        commonData = new HashMap<>();
    }

    @Override
    public Payload serialize(List<EventEntry> entries) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // getBytes without a charset uses the platform default, which is UTF-8 on Android.
        stream.write("{\"records\":[".getBytes());

        final int count = entries.size();
        int i = 0;
        // Example: entries {"a":1} and {"b":2} with no common data give {"records":[{"a":1},
        // {"b":2}]}; an empty list gives {"records":[]}.
        while (i < count) {
            stream.write(entries.get(i).getValues().toString().getBytes());
            if (i != count - 1) {
                stream.write(", ".getBytes());
            }
            i++;
        }
        stream.write("]".getBytes());

        // The map is created in the constructor, so in practice only emptiness decides whether the
        // key is written.
        if (commonData != null && !commonData.isEmpty()) {
            stream.write(", \"common_data\": ".getBytes());
            stream.write(toJsonObject(commonData).toString().getBytes());
        }

        stream.write("}".getBytes());

        return new Payload(stream.toByteArray(), Payload.TYPE_RECORDS, origin);
    }

    JSONObject toJsonObject(final Map<String, Serializable> map) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, Serializable> entry : map.entrySet()) {
            try {
                // putOpt skips null keys or values, and an entry JSONObject rejects is silently
                // dropped by the empty catch.
                json.putOpt(entry.getKey(), convertValue(entry.getValue()));
            } catch (JSONException e) {
            }
        }

        return json;
    }

    private JSONArray toJsonArray(final List<Serializable> list) {
        JSONArray array = new JSONArray();

        for (Serializable value : list) {
            final Object convertedValue = convertValue(value);
            // Null conversions are skipped, so the array can be shorter than the list.
            if (convertedValue != null) {
                array.put(convertedValue);
            }
        }

        return array;
    }

    @Override
    public void addCommonData(Map<String, Serializable> commonData) {
        // Keys already present are overwritten by the new values.
        this.commonData.putAll(commonData);
    }

    /**
     * Checks List, then Map, then Set; anything else is returned as is for org.json to store.
     */
    private Object convertValue(Serializable value) {
        if (value instanceof List<?>) {
            return toJsonArray((List) value);
        } else if (value instanceof Map<?, ?>) {
            return toJsonObject((Map) value);
        } else if (value instanceof Set<?>) {
            return convertSet((Set) value);
        }

        return value;
    }

    /**
     * Array order follows the set's own iteration order.
     */
    private <T extends Serializable> JSONArray convertSet(Set<T> set) {
        JSONArray array = new JSONArray();

        for (T value : set) {
            final Object convertedValue = convertValue(value);
            if (convertedValue != null) {
                array.put(convertedValue);
            }
        }

        return array;
    }
}

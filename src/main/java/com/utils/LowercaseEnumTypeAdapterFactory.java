/*
 * Gson factory that reads and writes every enum type as the lowercased toString of its constants,
 * through a map built each time create is called.
 */
package com.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {

    private String toLowerCaseName(Object value) {
        return value.toString().toLowerCase(Locale.US);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        Class<? super T> rawType = type.getRawType();

        // Returning null tells Gson to keep looking, so non-enum types fall through to other
        // factories.
        if (!rawType.isEnum()) {
            return null;
        }

        final Map<String, Object> map = new HashMap<>();

        // Keys come from toString, not name, and Locale.US keeps case mapping independent of the
        // device language; constants with the same lowercased text leave only the last one.
        for (Object t : rawType.getEnumConstants()) {
            map.put(toLowerCaseName(t), t);
        }

        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // Lookup is exact, so for constant ACTIVE only "active" matches, while "Active" or
                // an unknown string reads as null.
                return (T) map.get(reader.nextString());
            }

            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.value(toLowerCaseName(value));
                }
            }
        };
    }
}

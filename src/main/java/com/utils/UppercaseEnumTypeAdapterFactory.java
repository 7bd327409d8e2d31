/*
 * Gson factory that maps every enum type to and from the uppercased toString of its constants,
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

public class UppercaseEnumTypeAdapterFactory implements TypeAdapterFactory {

    private String toUpperCaseName(Object value) {
        return value.toString().toUpperCase(Locale.US);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {

        Class<? super T> rawType = type.getRawType();

        // Non-enum types get null, which signals Gson to keep searching its other factories.
        if (!rawType.isEnum()) {
            return null;
        }

        final Map<String, Object> map = new HashMap<>();

        // Locale.US keeps case mapping independent of the device language; constants whose
        // uppercased text collides leave only the last one in the map.
        for (Object t : rawType.getEnumConstants()) {
            map.put(toUpperCaseName(t), t);
        }

        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // Matching is case-sensitive on the stored keys, so for a constant named pending,
                // "PENDING" reads back but "pending" gives null.
                return (T) map.get(reader.nextString());
            }

            @Override
            public void write(JsonWriter writer, T value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.value(toUpperCaseName(value));
                }
            }
        };
    }
}

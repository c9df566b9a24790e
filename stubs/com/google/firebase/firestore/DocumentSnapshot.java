// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore): the fields of one document,
// read into the app's model classes by their fields (Gson); maps of plain values come out as HashMaps, as the
// real SDK gives them.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new PlainMaps()).create();
    private final String path;
    private final JsonObject fields;

    DocumentSnapshot(String path, JsonObject fields) {
        this.path = path;
        this.fields = fields;
    }

    /** The fields (String, Long, Double, Boolean, List, Map), or null when the document does not exist. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return fields == null ? null : (Map<String, Object>) toJava(fields);
    }

    public <T> T toObject(Class<T> valueType) {
        return fields == null ? null : GSON.fromJson(fields, valueType);
    }

    private static Object toJava(JsonElement el) {
        if (el == null || el.isJsonNull()) return null;
        if (el.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) map.put(e.getKey(), toJava(e.getValue()));
            return map;
        }
        if (el.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : el.getAsJsonArray()) list.add(toJava(item));
            return list;
        }
        JsonPrimitive p = el.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            // JSON keeps no integer or double type, so whole numbers below 9e15 in size come out
            // as Long and all others as Double: 3.0 gives 3L, 2.5 stays 2.5, 1e16 stays a Double;
            // Firestore instead returns the type that was stored.
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        return p.getAsString();
    }

    /** Map<String, Object> fields (and HashMap ones) get HashMaps of String, Long, Double, Boolean, List, Map. */
    private static final class PlainMaps implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            if (!Map.class.isAssignableFrom(type.getRawType()) || !type.getRawType().isAssignableFrom(HashMap.class)) return null;
            Type t = type.getType();
            if (t instanceof ParameterizedType) {
                Type value = ((ParameterizedType) t).getActualTypeArguments()[1];
                if (value != Object.class && !(value instanceof java.lang.reflect.WildcardType)) return null;
            }
            return (TypeAdapter<T>) new TypeAdapter<Object>() {
                @Override
                public void write(JsonWriter out, Object value) throws IOException {
                    throw new UnsupportedOperationException();
                }

                @Override
                public Object read(JsonReader in) throws IOException {
                    return toJava(JsonParser.parseReader(in));
                }
            };
        }
    }
}

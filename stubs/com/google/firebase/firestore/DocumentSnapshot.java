// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore): the fields of one document,
// read into the app's model classes by their fields (Gson).
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {
    private static final Gson GSON = new Gson();
    private final String path;
    private final JsonObject fields;

    DocumentSnapshot(String path, JsonObject fields) {
        this.path = path;
        this.fields = fields;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return fields != null;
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
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        return p.getAsString();
    }
}

// Part of the stand-in for Firebase Realtime Database: maps tree values into the app's model classes
// (by their fields, with Gson, where the real SDK uses its CustomClassMapper).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

/**
 * Looser than Firebase, which throws in these cases: Strings are parsed for boolean and number
 * targets, any value becomes a String by String.valueOf, and numbers are narrowed silently by
 * intValue or shortValue; Gson sets model fields directly, private ones too, and never calls
 * setters.
 */
final class Mapper {
    static final Gson GSON = new Gson();

    private Mapper() {
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> cls) {
        if (node == null) return null;
        Object java = LocalTree.toJava(node);
        if (cls == Object.class || cls.isInstance(java)) return (T) java;
        if (cls == String.class) return (T) String.valueOf(java);
        if (cls == Boolean.class || cls == boolean.class) {
            if (java instanceof String) return (T) Boolean.valueOf((String) java);
            throw new DatabaseException("Failed to convert value of type " + java.getClass().getName() + " to boolean");
        }
        if (java instanceof Number || java instanceof String) {
            Number n;
            try {
                n = java instanceof Number ? (Number) java : Double.valueOf((String) java);
            } catch (NumberFormatException e) {
                throw new DatabaseException("Failed to convert value of type String to " + cls.getName());
            }
            if (cls == Long.class || cls == long.class) return (T) Long.valueOf(n.longValue());
            if (cls == Integer.class || cls == int.class) return (T) Integer.valueOf(n.intValue());
            if (cls == Double.class || cls == double.class) return (T) Double.valueOf(n.doubleValue());
            if (cls == Float.class || cls == float.class) return (T) Float.valueOf(n.floatValue());
            if (cls == Short.class || cls == short.class) return (T) Short.valueOf(n.shortValue());
        }
        return GSON.fromJson(toJsonElement(java), cls);
    }

    private static JsonElement toJsonElement(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) o.add(String.valueOf(e.getKey()), toJsonElement(e.getValue()));
            return o;
        }
        if (value instanceof List) {
            JsonArray a = new JsonArray();
            for (Object item : (List<?>) value) a.add(toJsonElement(item));
            return a;
        }
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return new JsonPrimitive(String.valueOf(value));
    }
}

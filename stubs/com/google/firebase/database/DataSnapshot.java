// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): an immutable copy of
// the data at a location, read into the app's model classes by Mapper.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike the Firebase class, this one has no getRef, getChildrenCount, hasChildren or getPriority.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final boolean ordered;

    DataSnapshot(DatabaseReference ref, Object node, boolean ordered) {
        this.ref = ref;
        this.node = node;
        this.ordered = ordered;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return LocalTree.toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Mapper.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        Object n = node;
        for (String key : Path.split(path)) n = n instanceof Map ? ((Map<?, ?>) n).get(key) : null;
        return new DataSnapshot(ref.child(path), n, false);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** The children in the query's order, or by key. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        List<String> keys = new ArrayList<>(((Map<String, Object>) node).keySet());
        if (!ordered) Collections.sort(keys, Query::compareKeys);
        for (String key : keys) children.add(new DataSnapshot(ref.child(key), ((Map<String, Object>) node).get(key), false));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}

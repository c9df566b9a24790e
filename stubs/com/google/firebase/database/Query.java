// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a location with an optional
// order (by child or by key), a start value and a first/last limit, read from the local tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final LocalTree tree;
    final List<String> path;
    final List<String> orderByChild;   // null: by key
    final Object startAt;              // null: from the first
    final int limitFirst;              // 0: no limit
    final int limitLast;               // 0: no limit

    Query(LocalTree tree, List<String> path, List<String> orderByChild, Object startAt, int limitFirst, int limitLast) {
        this.tree = tree;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderByChild = orderByChild;
        this.startAt = startAt;
        this.limitFirst = limitFirst;
        this.limitLast = limitLast;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(tree, path);
    }

    /**
     * Called after another orderBy, this replaces the earlier order, and orderByKey does the same;
     * Firebase throws when two orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        return new Query(tree, path, Path.split(child), startAt, limitFirst, limitLast);
    }

    public Query orderByKey() {
        return new Query(tree, path, null, startAt, limitFirst, limitLast);
    }

    /** Children whose order value (the ordered-by child) is at least the given number. */
    public Query startAt(double value) {
        if (orderByChild == null) throw new IllegalArgumentException("You must use startAt(String value), endAt(String value) or equalTo(String value) in combination with orderByKey(). Other type of values or using the version with 2 parameters is not supported");
        return new Query(tree, path, orderByChild, value, limitFirst, limitLast);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        // A second limitToFirst replaces the first limit, as a second limitToLast does below;
        // Firebase throws for any limit set before.
        if (limitLast > 0) throw new IllegalArgumentException("Can't call limitToFirst on query with previously set limit!");
        return new Query(tree, path, orderByChild, startAt, limit, 0);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        if (limitFirst > 0) throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        return new Query(tree, path, orderByChild, startAt, 0, limit);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is on the device already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(this, listener, true);
    }

    /**
     * The query itself is not used: the listener is removed from every query in the tree, not only
     * from this one as in Firebase.
     */
    public void removeEventListener(ValueEventListener listener) {
        tree.removeListener(listener);
    }

    /** Whether snapshots of this query keep the children in the query's order (else: by key). */
    boolean ordered() {
        return orderByChild != null;
    }

    /** The query's view of the node at its path: ordered, then cut to the limit. */
    @SuppressWarnings("unchecked")
    Object select(Object node) {
        if (!(node instanceof Map) || (orderByChild == null && startAt == null && limitFirst == 0 && limitLast == 0)) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        if (orderByChild == null) {
            Collections.sort(entries, byKey);
        } else {
            Collections.sort(entries, (a, b) -> {
                int c = compareValues(childOf(a.getValue()), childOf(b.getValue()));
                return c != 0 ? c : byKey.compare(a, b);
            });
        }
        if (startAt != null) {
            List<Map.Entry<String, Object>> from = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries) {
                if (compareValues(childOf(e.getValue()), startAt) >= 0) from.add(e);
            }
            entries = from;
        }
        if (limitFirst > 0 && entries.size() > limitFirst) entries = entries.subList(0, limitFirst);
        if (limitLast > 0 && entries.size() > limitLast) entries = entries.subList(entries.size() - limitLast, entries.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    private Object childOf(Object node) {
        for (String key : orderByChild) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** Firebase key order: keys that are 32-bit integers first, by value; then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}

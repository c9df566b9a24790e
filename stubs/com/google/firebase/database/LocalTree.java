// Part of the stand-in for Firebase Realtime Database (com.google.firebase.database): the device-side store.
// One tree of JSON values per database URL, kept in the app's files (files/firebase/database/<name>.json),
// seeded on first use from assets/firebase/database.json (an object keyed by "default" or the database URL).
// Value listeners are called on the main thread when they are added and whenever their data changes.
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LocalTree {
    static final String DEFAULT = "default";
    private static final String TAG = "FirebaseDatabase";
    private static final Map<String, LocalTree> TREES = new HashMap<>();
    private static FirebaseApp treesApp;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private final File file;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object lastValue;
        boolean delivered;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    static String keyOf(String url) {
        if (url == null) return DEFAULT;
        String k = url.trim().toLowerCase();
        while (k.endsWith("/")) k = k.substring(0, k.length() - 1);
        return k;
    }

    static synchronized LocalTree forUrl(String url) {
        String key = keyOf(url);
        FirebaseApp app = FirebaseApp.getInstance();
        if (treesApp != app) {
            TREES.clear();
            treesApp = app;
        }
        LocalTree tree = TREES.get(key);
        if (tree == null) {
            tree = new LocalTree(key);
            TREES.put(key, tree);
        }
        return tree;
    }

    private LocalTree(String name) {
        this.name = name;
        Context context = FirebaseApp.getInstance().getApplicationContext();
        File dir = new File(context.getFilesDir(), "firebase/database");
        this.file = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
        Object loaded = null;
        try {
            if (file.exists()) {
                loaded = fromJson(new JSONTokener(read(new java.io.FileInputStream(file))).nextValue());
            } else {
                InputStream in = context.getAssets().open("firebase/database.json");
                JSONObject seeds = new JSONObject(read(in));
                for (Iterator<String> it = seeds.keys(); it.hasNext(); ) {
                    String seedKey = it.next();
                    if (keyOf(seedKey).equals(name)) loaded = fromJson(seeds.get(seedKey));
                }
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "no data for " + name + ": " + e);
        }
        root = loaded;
    }

    String name() {
        return name;
    }

    // ---- reading ----

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return deepCopy(node);
    }

    // ---- writing ----

    synchronized void set(List<String> path, Object value) {
        // Writes go straight into this tree and its file and are never sent to a server, so no
        // security rule can reject them; Firebase applies them locally and then syncs them with
        // its servers.
        root = setIn(root, path, 0, normalize(value));
        save();
        notifyListeners();
    }

    synchronized void update(List<String> path, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Path.split(e.getKey()));
            root = setIn(root, full, 0, normalize(e.getValue()));
        }
        save();
        notifyListeners();
    }

    @SuppressWarnings("unchecked")
    private static Object setIn(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = setIn(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private void save() {
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            // The tree is always saved to the app's files and so outlives a restart; Firebase
            // keeps only an in-memory cache unless disk persistence is turned on.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(String.valueOf(toJson(root)).getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "could not save " + file + ": " + e);
        }
    }

    // ---- listeners ----

    synchronized void addListener(final Query query, final ValueEventListener listener, boolean once) {
        final Registration reg = new Registration(query, listener);
        if (!once) registrations.add(reg);
        final Object value = query.select(get(query.path));
        // Only onDataChange is ever called, here and in notifyListeners; onCancelled never is,
        // whereas Firebase calls it when a read is denied.
        MAIN.post(() -> {
            synchronized (LocalTree.this) {
                reg.lastValue = value;
                reg.delivered = true;
            }
            listener.onDataChange(new DataSnapshot(query.getRef(), value, query.ordered()));
        });
    }

    /**
     * Removes the listener from every query it was added through, anywhere in this tree; Firebase
     * removes it only at the location of the query the call came through.
     */
    synchronized void removeListener(ValueEventListener listener) {
        for (Registration reg : new ArrayList<>(registrations)) {
            if (reg.listener == listener) registrations.remove(reg);
        }
    }

    private void notifyListeners() {
        for (final Registration reg : new ArrayList<>(registrations)) {
            final Object value = reg.query.select(get(reg.query.path));
            if (reg.delivered && equal(value, reg.lastValue)) continue;
            reg.lastValue = value;
            reg.delivered = true;
            MAIN.post(() -> reg.listener.onDataChange(new DataSnapshot(reg.query.getRef(), value, reg.query.ordered())));
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- values ----

    /** Turns what the app hands to setValue/updateChildren into tree values (as Firebase stores them). */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        // Firebase throws for a Character and asks for a String; here it is stored as a one-letter
        // String.
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) return number((Number) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            // Filled from the device clock at the moment of the write, not from the server's time
            // as in Firebase.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        // Firebase throws for Java arrays and asks for Lists; here an array is stored like a List,
        // as a map keyed 0, 1, 2 and so on.
        if (value instanceof Iterable || value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Iterable) for (Object o : (Iterable<Object>) value) items.add(o);
            else for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) items.add(java.lang.reflect.Array.get(value, i));
            Map<String, Object> out = new HashMap<>();
            for (int i = 0; i < items.size(); i++) {
                Object v = normalize(items.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        // A model object: its fields, as Gson sees them.
        return normalizeJson(Mapper.GSON.toJsonTree(value));
    }

    static Object normalizeJson(com.google.gson.JsonElement el) {
        if (el == null || el.isJsonNull()) return null;
        if (el.isJsonPrimitive()) {
            com.google.gson.JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsNumber());
            return p.getAsString();
        }
        Map<String, Object> out = new HashMap<>();
        if (el.isJsonArray()) {
            com.google.gson.JsonArray a = el.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                Object v = normalizeJson(a.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, com.google.gson.JsonElement> e : el.getAsJsonObject().entrySet()) {
                Object v = normalizeJson(e.getValue());
                if (v != null) out.put(e.getKey(), v);
            }
        }
        return out.isEmpty() ? null : out;
    }

    static Object number(Number n) {
        double d = n.doubleValue();
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.007199254740992E15) return (long) d;
        return d;
    }

    @SuppressWarnings("unchecked")
    static Object deepCopy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) out.put(e.getKey(), deepCopy(e.getValue()));
        return out;
    }

    static Object fromJson(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> out = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = fromJson(o.get(k));
                if (v != null) out.put(k, v);
            }
            return out.isEmpty() ? null : out;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            Map<String, Object> out = new HashMap<>();
            for (int i = 0; i < a.length(); i++) {
                Object v = fromJson(a.get(i));
                if (v != null) out.put(String.valueOf(i), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (json instanceof Number) return number((Number) json);
        return json;
    }

    @SuppressWarnings("unchecked")
    static Object toJson(Object node) {
        if (node == null) return JSONObject.NULL;
        if (!(node instanceof Map)) return node;
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) o.put(e.getKey(), toJson(e.getValue()));
        } catch (JSONException ignored) {
        }
        return o;
    }

    /** The value as the app sees it from getValue(): maps, lists for array-like maps, String, Long, Double, Boolean. */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean array = !map.isEmpty();
        for (String k : map.keySet()) {
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                array = false;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

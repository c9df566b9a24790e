// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a location in the
// local tree; writes land in the app's files at once and the returned Task completes on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(LocalTree tree, List<String> path) {
        super(tree, path, null, null, 0, 0);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Path.split(pathString));
        return new DatabaseReference(tree, p);
    }

    /** A child with a new, time-ordered key (the same 20-character form as the real SDK's push ids). */
    public DatabaseReference push() {
        return child(nextPushId(System.currentTimeMillis()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The task is already complete when returned, where the SDK's completes only after the server
     * confirms the write.
     */
    public Task<Void> setValue(Object value) {
        tree.set(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        tree.update(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        tree.set(path, null);
        return Tasks.forResult(null);
    }

    private static synchronized String nextPushId(long now) {
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) lastRandChars[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) lastRandChars[i--] = 0;
            if (i >= 0) lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        return id.toString();
    }

    /**
     * For the default tree this prints local: and the path (local:/ at the root), where the SDK
     * prints the database URL.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(tree.name().equals(LocalTree.DEFAULT) ? "local:" : tree.name());
        for (String key : path) s.append('/').append(key);
        return path.isEmpty() ? s.append('/').toString() : s.toString();
    }
}

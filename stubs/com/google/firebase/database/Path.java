// Part of the stand-in for Firebase Realtime Database: splitting child paths ("a/b/c") into keys.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

final class Path {
    private Path() {
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        if (path == null) return keys;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (part.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            keys.add(part);
        }
        return keys;
    }
}

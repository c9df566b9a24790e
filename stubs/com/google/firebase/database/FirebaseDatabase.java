// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database).
// Each database URL (and the default database) is its own local tree of values; see LocalTree.
package com.google.firebase.database;

public class FirebaseDatabase {
    private final LocalTree tree;

    private FirebaseDatabase(LocalTree tree) {
        this.tree = tree;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(LocalTree.forUrl(null));
    }

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase(LocalTree.forUrl(url));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new java.util.ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, Path.split(path));
    }
}

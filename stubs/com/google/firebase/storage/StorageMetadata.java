// Stand-in for com.google.firebase.storage.StorageMetadata (Cloud Storage for Firebase).
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;
    private final long sizeBytes;
    private final long updatedTimeMillis;

    StorageMetadata(String path, long sizeBytes, long updatedTimeMillis) {
        this.path = path;
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    @Override
    public String toString() {
        return "StorageMetadata{path=" + path + ", size=" + sizeBytes + ", updated=" + updatedTimeMillis + "}";
    }
}

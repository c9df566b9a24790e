// Stand-in for com.google.firebase.storage.StorageReference (Cloud Storage for Firebase): a path to a blob,
// kept as a file in the app's storage; the Tasks complete on the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(part);
        }
        return new StorageReference(root, p.toString());
    }

    private File file() {
        return new File(root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        // The file is written before the task is returned, so the task is already complete; Cloud
        // Storage uploads in the background instead.
        File f = file();
        try {
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            OutputStream out = new FileOutputStream(f);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(new StorageException("An unknown error occurred: " + e.getMessage())));
        }
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(bytes.length, metadata(f));
        return new UploadTask(Tasks.forResult(snapshot));
    }

    public UploadTask putFile(Uri uri) {
        try {
            InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("no stream for " + uri);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return putBytes(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(new StorageException("An unknown error occurred: " + e.getMessage())));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(Uri.fromFile(f));
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File f = file();
        if (!f.isFile()) return Tasks.forException(notFound());
        if (f.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException("the maximum allowed buffer size was exceeded."));
        }
        try {
            InputStream in = new FileInputStream(f);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                return Tasks.forResult(out.toByteArray());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return Tasks.forException(new StorageException("An unknown error occurred: " + e.getMessage()));
        }
    }

    public Task<Void> delete() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(notFound());
        f.delete();
        return Tasks.forResult(null);
    }

    public Task<StorageMetadata> getMetadata() {
        File f = file();
        if (!f.isFile()) return Tasks.forException(notFound());
        return Tasks.forResult(metadata(f));
    }

    private StorageMetadata metadata(File f) {
        return new StorageMetadata(path, f.length(), f.lastModified());
    }

    private static StorageException notFound() {
        return new StorageException("Object does not exist at location.");
    }

    @Override
    public String toString() {
        return "gs://local/" + path;
    }
}

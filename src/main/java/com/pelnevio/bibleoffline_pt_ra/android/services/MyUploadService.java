/*
 * Runs image uploads to Firebase Storage as a started service and reports each outcome by local
 * broadcast. onStartCommand reads the file URI, folder and key from an "action_upload" intent and
 * hands them to upload. upload counts the job in running and chains putFile, then getDownloadUrl.
 * Every branch of that chain ends in finish, which broadcasts the result and lowers running,
 * stopping the service once it reaches zero. getIntentFilter gives receivers the two actions that
 * finish sends.
 */
package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * Uploads a picked image to Firebase Storage under <extra_child_name>/<extra_file_key> on
 * "action_upload", then tells the app by a local broadcast: "upload_completed" with
 * extra_download_url (the stored file's URL) and extra_file_uri, or "upload_error" with
 * extra_file_uri only. The service stops when no upload is left running.
 */
public class MyUploadService extends Service {

    private static final String TAG = "MyUploadService";
    /**
     * Uploads started and not yet reported: upload raises it and finish lowers it, so the service
     * stays alive while it is above zero.
     */
    private int running;

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_completed");
        filter.addAction("upload_error");
        return filter;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "action_upload".equals(intent.getAction())) {
            Uri fileUri = intent.getParcelableExtra("extra_file_uri");
            String fileKey = intent.getStringExtra("extra_file_key");
            String childName = intent.getStringExtra("extra_child_name");
            upload(fileUri, childName, fileKey);
        } else if (running == 0) {
            stopSelf();
        }
        // START_REDELIVER_INTENT asks the system to deliver the start intent again if the process
        // is killed, so an unfinished upload can be started again.
        return START_REDELIVER_INTENT;
    }

    private void upload(final Uri fileUri, String childName, String fileKey) {
        running++;
        // The path is root/childName/fileKey; for example, childName "photos" and fileKey "abc"
        // give photos/abc.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(childName).child(fileKey);
        // The download URL is requested only after putFile succeeds, because the object must exist
        // first; a failed URL lookup is also reported as upload_error.
        ref.putFile(fileUri)
                .addOnSuccessListener(snapshot -> ref.getDownloadUrl()
                        .addOnSuccessListener(downloadUrl -> finish("upload_completed", downloadUrl, fileUri))
                        .addOnFailureListener(e -> finish("upload_error", null, fileUri)))
                .addOnFailureListener(e -> {
                    Log.w(TAG, "upload failed", e);
                    finish("upload_error", null, fileUri);
                });
    }

    private void finish(String action, Uri downloadUrl, Uri fileUri) {
        Intent broadcast = new Intent(action)
                .putExtra("extra_download_url", downloadUrl)
                .putExtra("extra_file_uri", fileUri);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        // Decrement, then test: with two uploads running, the first finish leaves 1 and keeps the
        // service, and the second reaches 0 and stops it.
        if (--running == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound: returning null refuses binding.
        return null;
    }
}

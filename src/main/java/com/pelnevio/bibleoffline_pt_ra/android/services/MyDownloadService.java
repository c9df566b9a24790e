package com.pelnevio.bibleoffline_pt_ra.android.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Download side of the event-image transfers. The event editor listens for its outcome
 * broadcasts ("download_completed" with extra_bytes_downloaded and extra_download_path,
 * "download_error" with extra_download_path); nothing starts a download yet.
 */
public class MyDownloadService extends Service {

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_completed");
        filter.addAction("download_error");
        return filter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

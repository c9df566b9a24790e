/*
 * Lists the books of the selected version as rows, marks each book whose chapter audio files are
 * all present in app-specific external storage, and queues the missing chapter MP3s through the
 * system DownloadManager when a row is tapped. onCreateView reads preferences, scans the mp3
 * folder, builds the item list and adapter, and registers a completion receiver. The tap listener
 * and the receiver share items, adapter, pendingIds, downloading, bookCode, chapterCount and
 * currentBookIndex. A tap starts a batch only while downloading is false, and the receiver clears
 * that flag once every id queued in the batch has reported. When the "compra_niv" flag is false
 * and the version is "niv", a single row leads to the purchase screen instead.
 */
package app.languages;

import android.Manifest;
import android.app.DownloadManager;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;

import androidx.core.graphics.drawable.DrawableCompat;
import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.LanguageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NivDownloadFragment extends Fragment {

    /**
     * Created in onCreateView and registered on the activity. onDestroyView and onDestroy both try
     * to unregister it, each inside a try block, so a second unregister that throws is ignored.
     */
    BroadcastReceiver downloadReceiver;

    View rootView;
    RecyclerView recyclerView;
    String bookCode;
    String version;
    /**
     * Filled from AppUtils.getBookNames for the current version. Its length sets the size of
     * bookIndexes, downloadedFlags and the item list.
     */
    String bookNames[];
    /**
     * Loaded from R.array.ablivros_pt or R.array.ablivros_en, chosen by
     * AppUtils.isPortuguese(version).
     */
    String bookNamesLocalized[];
    /**
     * sortMode comes from the "sort" preference and displayMode from "modo". When displayMode is
     * 1, row icons are tinted white, and AppUtils.lightTema(displayMode) decides the tint of the
     * menu icons.
     */
    int sortMode,displayMode;
    /**
     * chapterCount and currentBookIndex describe the book in the running batch. The tap listener
     * sets them, and the receiver reads them to compute the percentage and to pick the row it
     * replaces.
     */
    int chapterCount;
    int currentBookIndex;
    /**
     * While true, a tap shows a snackbar instead of enqueuing, so only one book's batch runs at a
     * time.
     */
    boolean downloading;
    boolean nivPurchased;
    /**
     * Maps a list position to a book index. It is filled with the identity mapping, so
     * bookIndexes[i] == i.
     */
    Integer bookIndexes[];
    /**
     * Set to 1 only when the number of files starting with the book's code equals its chapter
     * count; otherwise it stays 0.
     */
    Integer downloadedFlags[];


    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    LanguageAdapter adapter;
    private static List<CardItem2> items;
    /**
     * Overwritten on every enqueue, so after a tap it holds the id of the last chapter queued. The
     * receiver's status query filters on this field.
     */
    private long downloadId;
    private DownloadManager downloadManager ;
    /**
     * Holds every id enqueued by this fragment. The receiver removes each completed id, and an
     * empty set ends the batch.
     */
    private final Set<Long> pendingIds = new HashSet<>();

    public static NivDownloadFragment newInstance(int index) {
        NivDownloadFragment fragment = new NivDownloadFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    /**
     * Uses request code 0, which onRequestPermissionsResult checks for. When the system reports
     * that a rationale should be shown, an indefinite snackbar asks first and requests the
     * permission from its button; otherwise the permission is requested directly.
     */
    private void requestStoragePermission() {
        Log.i("NivLiveListDownload", "STORAGE permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            Log.i("NivLiveListDownload",
                    "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(recyclerView, R.string.permission_storage_rationale,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An exception from the request inside the snackbar action is swallowed, so
                    // nothing further is shown.
                    try {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0);
                    } catch (Exception e) {
                    }
                }
            })
                    .show();
        } else {

            // Permission has not been granted yet. Request it directly.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0
            );
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_nivdownload, menu);
        // Reads the displayMode field, which onCreateView loads from the "modo" preference.
        if (AppUtils.lightTema(displayMode)) {
            for (int i = 0; i < menu.size(); i++) {
                try {
                    Drawable drawable = menu.getItem(i).getIcon();
                    if (drawable != null) {
                        // mutate gives this icon its own drawable state, so the color filter does
                        // not spread to other users of the same resource.
                        drawable.mutate();
                        drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                    // The toolbar lookup and overflow-icon tint run once per menu item inside the
                    // loop. Any exception, such as a null toolbar, is caught for that item only.
                    Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                    Drawable drawable2 = toolbar.getOverflowIcon();
                    if (drawable2 != null) {
                        // Wrapping before setTint lets the tint apply through the compat drawable
                        // on all API levels.
                        drawable2 = DrawableCompat.wrap(drawable2);
                        DrawableCompat.setTint(drawable2.mutate(), ContextCompat.getColor(getActivity(), R.color.white));
                        toolbar.setOverflowIcon(drawable2);
                    }
                } catch (Exception e) {
                }

            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Builds the whole screen. Preferences and the on-disk scan must run before the items are
        // created, because each row's icon depends on downloadedFlags.
        rootView = inflater.inflate(R.layout.lang_layout_3_audio, container, false);

        backupManager = new BackupManager(getActivity());

        prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Used only to pick the initial scroll position; a tap later overwrites it with the tapped
        // book's code.
        bookCode = prefs.getString("livro", "01O");
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(version, getActivity());
        bookIndexes = new Integer[bookNames.length];
        downloadedFlags = new Integer[bookNames.length];
        sortMode = prefs.getInt("sort", 0);
        displayMode = prefs.getInt("modo", 0);
        nivPurchased = prefs.getBoolean("compra_niv", false);
        // Resets the batch state, so a rebuilt view, for example after the erase action, starts
        // with no batch running.
        chapterCount = 0;
        currentBookIndex = 0;
        downloading = false;
        int tabCapo = prefs.getInt("tabcapo", 0);
        if (AppUtils.isPortuguese(version)) {
            bookNamesLocalized = getResources().getStringArray(R.array.ablivros_pt);
        } else {
            bookNamesLocalized = getResources().getStringArray(R.array.ablivros_en);
        }


        for (int i = 0; i < bookNames.length; i++) {
            bookIndexes[i] = i;
            //--Confirm Audio Downloaded
            downloadedFlags[i] = 0;
        }

        // The folder is <external files dir>/<package>/<version>/mp3/. listFiles returns null when
        // the folder does not exist, and then every flag stays 0.
        File dir = getActivity().getExternalFilesDir(null);
        File dir2mp3 = new File(dir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/");
        File[] filelist = dir2mp3.listFiles();
        //--Confirm Audio Downloaded
        if (filelist != null) {
            for (int i = 0; i < bookNames.length; i++) {
                // For each book, counts the files whose first three characters equal its code.
                // contentEquals needs equal lengths, so only a three-character code can match.
                // Example: a book with 50 chapters is flagged only when exactly 50 matching files
                // exist; 49 or 51 leave the flag at 0.
                String bkName = AppUtils.getBookCode(i);
                int numCapters = AppUtils.getChapterCount(bkName);
                int total = 0;
                //--Confirm Audio Downloaded
                for (int j = 0; j < filelist.length; j++) {
                    String search = filelist[j].getName().substring(0, 3);
                    if (search.contentEquals(bkName)) {
                        total = total + 1;
                    }
                }
                Log.v("Audios Total: ", String.valueOf(total) + " - Deveria: " + numCapters);
                if (total == numCapters) {
                    downloadedFlags[i] = 1;
                }
            }
        }

        //--Set id Lang Title
        List<String> langlistArray = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        String[] langItem = new String[langlistArray.size()];
        langlistArray.toArray(langItem);
        TextView titul = (TextView) rootView.findViewById(R.id.title_audio);
        for (int i = 0; i < langItem.length; i++) {
            String[] langPart = langItem[i].split(";");
            if (langPart[0].contentEquals(version)) {
                titul.setText(getString(R.string.titleaudio) + ": " + langPart[1]);
            }
        }


        recyclerView = (RecyclerView) rootView.findViewById(R.id.myList);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        // When sortMode is 1, the position is looked up in bookIndexes. Because bookIndexes[i] ==
        // i here, indexOf returns the same index for any book in range.
        int indexScroll = AppUtils.getBookIndex(bookCode);
        int scrollPosition = 0;
        if (sortMode == 1) {
            List asList = Arrays.asList(bookIndexes);
            indexScroll = asList.indexOf(indexScroll);
        }
        Log.v("Array :", " " + indexScroll);
        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(indexScroll, 0);
        recyclerView.setLayoutManager(layoutManager);
        //--Set Items
        items = new ArrayList<>();

        // Rows are added in book order, so position i matches bookNames[i] and bookIndexes[i]. The
        // tap listener and the receiver rely on this when they replace a row with items.set.
        if (nivPurchased || !version.contentEquals("niv")) {
            for (int i = 0; i < bookNames.length; i++) {
                CardItem2 ci = new CardItem2();
                ci.name = bookNames[i];
                ci.kind = (byte) (i + 20);
                // A new drawable is created for each row, so the white filter applied when
                // displayMode is 1 affects only that row's icon.
                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getActivity().getTheme());
                if (downloadedFlags[i] == 1) {
                    drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                }
                if (displayMode == 1) {
                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                ci.icon = drawable;
                ci.total = 4;
                items.add(ci);
            }

        }else{
            //--No Download Cause not Purchased
            CardItem2 ci = new CardItem2();
            ci.name = getString(R.string.niv_download);
            ci.kind = 0x1;
            ci.width = 0x4;
            ci.total = 4;
            items.add(ci);

        }

        //--Create Adapter
        adapter = new LanguageAdapter(items, new LanguageAdapter.LanguageSelectListener() {
            @Override
            public void onItemSelected(View v, int position) {
                // Same condition as the locked branch above. The "escolheumenu" preference
                // defaults to 1, which selects the drawer activity. CLEAR_TOP and the "classw"
                // extra "nivlivebuy" are passed to the activity that opens.
                if (!nivPurchased && version.contentEquals("niv")) {
                    //--Buy
                    Integer escolheuMenu = prefs.getInt("escolheumenu", 0x1);
                    Intent nos = new Intent(getActivity(), YourAppMainActivity.class);
                    if (escolheuMenu == 1) {
                        nos = new Intent(getActivity(), YourAppMainActivityDrawer.class);

                    }
                    nos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    nos.putExtra("classw", "nivlivebuy");
                    startActivity(nos);


                } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                    requestStoragePermission();
                } else {
                    Log.i("NivLiveListDownload",
                            "STORAGE permission has already been granted. Displaying Storage preview.");

                    try {
                        if (!downloading) {
                            // Translates the tapped position into a book code and keeps it in
                            // bookCode, where the receiver reads it to count finished files.
                            String bookN = AppUtils.getBookCode(bookIndexes[position]);
                            bookCode = bookN;
                            chapterCount = AppUtils.getChapterCount(bookCode);
                            Log.v("Toquei", "Toquei Livro: " + position + " - " + chapterCount);
                            downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            int total = 0;
                            // Chapters are numbered from 1 to chapterCount, and only files that do
                            // not exist yet are enqueued. The remote path and the local
                            // destination share the form <code>_<chapter>.mp3, and the local
                            // folder is the one scanned in onCreateView, so finished files count
                            // toward the flag on the next rebuild.
                            for (int i = 1; i <= chapterCount; i++) {
                                File dir = getActivity().getExternalFilesDir(null);
                                File dir2mp3 = new File(dir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/" + bookN + "_" + (i) + ".mp3");
                                if (!dir2mp3.exists()) {
                                    //--Vai Baixar
                                    total = total + 1;
                                    Log.v("Vou baixar: ", bookN + "_" + i + ".mp3");
                                    //--Baixar
                                    String HOST = AppUtils.getBaseUrl();
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(HOST + "/audio/" + version + "/16/" + bookN + "_" + i + ".mp3"));
                                    //--Save to external files dir
                                    request.setDestinationInExternalFilesDir(getContext(), getActivity().getPackageName() + "/" + version + "/mp3/", bookN + "_" + (i) + ".mp3");
                                    request.setTitle(bookNames[position] + " " + i);
                                     // Each enqueue overwrites downloadId and adds the id to
                                     // pendingIds, so the set covers the whole batch.
                                     downloadId = downloadManager.enqueue(request);
                                     pendingIds.add(downloadId);
                                }

                            }
                            // When every chapter already exists, total stays 0: the row is
                            // unchanged and downloading stays false.
                            if (total > 0) {
                                currentBookIndex = position;
                                //--Put animation
                                CardItem2 ci = new CardItem2();
                                ci.name = bookNames[position];
                                ci.kind = (byte) (21);
                                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                if (displayMode == 1) {
                                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                ci.icon = drawable;
                                ci.width = 0x4;
                                ci.total = 0;//--VISIBLE PROGRESSBAR
                                ci.index = 0;//--Init Progress
                                // Replaces the tapped row with a progress row at 0 percent, then
                                // starts the batch by setting downloading.
                                items.set(position, ci);
                                adapter.notifyDataSetChanged();
                                downloading = true;
                            }
                        }else{
                            Snackbar.make(v, getString(R.string.nivaudioclick),
                                    Snackbar.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {

                    }
                }

            }
        });
        try {
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
        }

        // Runs on each completion broadcast. It updates the progress while the last queued request
        // is still running and resets the row when the batch's pending set is empty.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        // If the extra is missing, the id defaults to 0. remove returns false for
                        // ids not in pendingIds, so those broadcasts never trigger the reset.
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        boolean queuedHere = pendingIds.remove(downloadId);
                        DownloadManager.Query query = new DownloadManager.Query();
                        // Filters the status query on the field downloadId, the last id enqueued,
                        // not on the id carried by this broadcast.
                        query.setFilterById(NivDownloadFragment.this.downloadId);
                        Cursor c = downloadManager.query(query);
                        if (c.moveToFirst()) {
                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                            if (DownloadManager.STATUS_RUNNING == c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                                //--While running, count downloaded chapters for the progress
                                int total = 0;
                                for (int i = 1; i <= chapterCount; i++) {
                                    File dir = getActivity().getExternalFilesDir(null);
                                    File dir2mp3 = new File(dir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/" + bookCode + "_" + (i) + ".mp3");
                                    if (dir2mp3.exists()) {
                                        total = total + 1;
                                    }

                                }
                                // The percentage counts chapter files that already exist on disk.
                                // Example: with 28 chapters and 7 files present, 7 * 100 / 28 =
                                // 25. If chapterCount is 0, the division throws, and the outer
                                // catch swallows it.
                                int percent = (total * 100) / chapterCount;
                                Log.v("mp3: ", percent + "");

                                //--Put animation
                                CardItem2 ci = new CardItem2();
                                // Uses currentBookIndex, not a position from the broadcast, so the
                                // row of the book being downloaded is always the one updated.
                                ci.name = bookNames[currentBookIndex];
                                ci.kind = (byte) (21);
                                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                if (displayMode == 1) {
                                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                ci.icon = drawable;
                                ci.width = 0x4;
                                ci.total = 0;//--VISIBLE PROGRESSBAR
                                ci.index = percent;//--Progress
                                items.set(currentBookIndex, ci);
                                adapter.notifyDataSetChanged();
                            }
                            // Once every queued chapter has reported, successful or not, the row
                            // returns to the saved icon with no progress bar, and downloading is
                            // cleared so another book can be tapped.
                            if (queuedHere && pendingIds.isEmpty()) {
                                //--Download finished, so reset the item
                                CardItem2 ci = new CardItem2();
                                ci.name = bookNames[currentBookIndex];
                                ci.kind = (byte) (21);
                                Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getActivity().getTheme());
                                if (displayMode == 1) {
                                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                                ci.icon = drawable;
                                // A width of 0 and a total of 4 give the row its normal look
                                // again. Clearing downloading lets the next tap start a new batch.
                                ci.width = 0x0;
                                ci.total = 4;//--HIDDEN PROGRESSBAR
                                items.set(currentBookIndex, ci);
                                adapter.notifyDataSetChanged();
                                downloading = false;
                            }
                        }
                        // Reached only when nothing above threw; an exception skips the close.
                        c.close();
                    }
                }catch (Exception e) {
                }
            }
        };

        // Registered with the activity as context, so the receiver keeps working until one of the
        // unregister calls succeeds.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));



        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs the repeated call made from onDestroy.
            getActivity().unregisterReceiver(downloadReceiver);
        }catch (Exception e){}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        }catch (Exception e){}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Deletes each entry returned by listFiles for the version's mp3 folder. Nothing is
        // deleted recursively, and a non-empty subfolder fails to delete. The detach and attach
        // rerun onCreateView, which rescans the folder, so the flags drop back to 0. Nothing
        // happens when the folder does not exist.
        if (id == R.id.erasehistory) {
            File dir = getActivity().getExternalFilesDir(null);
            File dir2mp3 = new File(dir, "/" + getActivity().getPackageName() + "/" + version + "/mp3/");
            File[] filelist = dir2mp3.listFiles();

            if (filelist != null) {
                for (int i = 0; i < filelist.length; i++) {
                    filelist[i].delete();
                }
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        Log.i("NivLiveListDownload", "Entrei no onRequestPermissionsResult. " + requestCode);
        // Code 0 is the one used by requestStoragePermission. Other codes go to the superclass.
        if (requestCode == 0) {
            // Request for Storage permission.
            Log.i("NivLiveListDownload", "Received response for Storage permission request.");
            // The grant must be the only result. Whether the permission is granted or denied, only
            // a snackbar is shown; the user must tap the row again to start a download.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                Log.i("NivLiveListDownload", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(recyclerView, R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT)
                        .show();


            } else {
                // Permission request was denied.
                Log.i("NivLiveListDownload", "Storage permission was NOT granted.");

                Snackbar.make(recyclerView, R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT)
                        .show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

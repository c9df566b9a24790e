/*
 * Lists downloadable text versions as header and item rows, and turns a tap on an item into one of
 * four outcomes: unpacking an archive already on the device into the app database, downloading
 * that archive first, opening a sign-in screen, or opening a purchase screen. onBindViewHolder
 * fills each row and attaches a row listener that applies these rules. VersionDownloadTask saves
 * the archive under the external files directory and passes byte counts back through adapter
 * fields. unpackDatabase then gunzips the archive into the databases directory, records the choice
 * in the "Options" preferences and starts the main screen. The downloading flag blocks further
 * taps while a download runs.
 */
package app.bible.ui;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Rows come from the items list. getItemViewType picks the row type from each item's label, and
 * the constructor reads purchase flags, theme mode and the base URL once.
 */
public class VersionListAdapter extends RecyclerView.Adapter<VersionListAdapter.VersionViewHolder> {
    /**
     * Holds one row's views and forwards both plain clicks and long clicks to whatever
     * OnRowActionListener was attached at the last bind.
     */
    public static class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public TextView titleView;
        public ImageView flagView;
        public ImageView personView;
        public ImageView subscriptionView;
        public TextView sigView;
        public ProgressBar progressBar;
        private final Context context;

        public interface OnRowActionListener {
            void onRowAction(View view, int position, boolean longPressed);
        }
        /**
         * This listener is replaced on every bind, so a recycled holder always acts for the item
         * it currently shows. Header rows never get one.
         */
        private OnRowActionListener rowListener;

        public void setRowListener(OnRowActionListener listener) {
            this.rowListener = listener;
        }

        public VersionViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            titleView = (TextView) itemView.findViewById(R.id.txt_name);
            flagView = (ImageView) itemView.findViewById(R.id.img_name);
            personView = (ImageView) itemView.findViewById(R.id.img_person);
            subscriptionView = (ImageView) itemView.findViewById(R.id.img_subscription);
            sigView = (TextView) itemView.findViewById(R.id.txt_sig);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_name);
            // The holder registers itself for both gestures. Because of this, every row view,
            // header ones included, reacts to taps.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When no row listener is set, as on header rows, the call throws and the empty catch
            // turns the tap into a no-op.
            try {
                rowListener.onRowAction(view, getLayoutPosition(), false);
            }catch(Exception excl) {
            }
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                rowListener.onRowAction(view, getLayoutPosition(), true);
            }catch(Exception excl) {
            }
            // Returning true marks the long press as consumed, so Android does not also deliver a
            // plain click for the same gesture.
            return true;
        }
    }

    /**
     * Marks rows of view type 0. onBindViewHolder only sets their title and gives them no row
     * listener.
     */
    class HeaderViewHolder extends VersionViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marks rows of view type 1. These get the full binding: icons, progress bar, badges and the
     * tap handling.
     */
    class ItemViewHolder extends VersionViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemAction(View view, int position);
    }
    /**
     * Called when a tapped version needs the external storage read permission and it is not
     * granted, so the host can ask for it.
     */
    private OnItemClickListener listener;

    public Context context;
    /**
     * Read during binding to set each row's activated state. It is only created empty here.
     */
    public SparseBooleanArray selectedItems;
    public List<CardItem2> items;

    /**
     * Set to true in onPreExecute and back to false in onPostExecute or onCancelled. While it is
     * true, every row tap shows a message and does nothing else.
     */
    boolean downloading = false;
    /**
     * Both purchase flags are read from preferences once, in the constructor. A purchase made
     * later only shows up in a newly created adapter.
     */
    Boolean apostolicaBought = false;
    Boolean msgBought = false;

    /**
     * Theme mode from the "modo" preference. It is passed to AppUtils.themeForMode to style the
     * sign-in screen.
     */
    int mode = 0;
    /**
     * Prefix for every download. A row labelled "ara", for example, is fetched from baseUrl +
     * "/versions/ara.jpg".
     */
    String baseUrl ="";
    private FirebaseAnalytics analytics;

    /**
     * Rejects a null list with IllegalArgumentException. The given list is stored as is, so later
     * changes the caller makes to it reach this adapter.
     */
    public VersionListAdapter(List<CardItem2> list, Context context, OnItemClickListener listener) {
        if (list == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        this.items = list;
        this.context = context;
        baseUrl= AppUtils.getBaseUrl();
        selectedItems = new SparseBooleanArray();
        backupManager = new BackupManager(this.context);
        // Every preference this adapter reads or writes lives in the private "Options" file. One
        // shared editor serves both commit and apply calls.
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        apostolicaBought = prefs.getBoolean("compra_apostolica", false);
        msgBought = prefs.getBoolean("compra_msg", false);
        mode = prefs.getInt("modo", 0);
        analytics = FirebaseAnalytics.getInstance(context);


    }

    /**
     * Set in the constructor and shared by unpackDatabase, startVersionPicker2 and the flag reads.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    /**
     * With from equal to 1 the source is the bundled asset named by R.string.db_name. Otherwise it
     * is the downloaded versions/<version>.jpg file. Either way the stream is gunzipped into the
     * database file. On success the method saves the version as "versaob", marks it with a 1 under
     * its own key, updates the row icon and opens the main screen. On any exception it closes the
     * streams, shows the error snackbar and deletes the downloaded file at that path.
     */
    private void unpackDatabase(int from, String version, VersionViewHolder holder){
        InputStream fileArchive = null;
        OutputStream fileOutput = null;
        try {
            GZIPInputStream bufferedInputStream;
            if(from ==1)
                fileArchive = context.getAssets().open(context.getString(R.string.db_name));
            else {
                fileArchive = new FileInputStream(context.getExternalFilesDir(null).getPath() +
                        "/" +
                        context.getPackageName() +  "/versions/" + version + ".jpg");
            }
                bufferedInputStream = new GZIPInputStream(fileArchive);
                String databasePathInternal = context.getFilesDir().getPath();
                // Derives the databases directory as a sibling of the files directory. For
                // example, ".../pkg/files" is cut at its last slash and becomes
                // ".../pkg/databases/".
                databasePathInternal =
                        databasePathInternal.substring(0, databasePathInternal.lastIndexOf("/")) +
                                "/" + "databases/";
                String fileOutputName = databasePathInternal + context.getString(R.string.db_name);

                // Output first goes to a ".tmp" file. The existing database is only replaced by
                // the rename below, after the whole stream has been written.
                fileOutput = new FileOutputStream(fileOutputName + ".tmp");

                int size = 0;
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read signals the end of the decompressed stream.
                while ((size = bufferedInputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, size);
                }

                fileOutput.flush();
                fileOutput.close();
                bufferedInputStream.close();
                // A failed rename is turned into an IOException, so it takes the same error path
                // as a broken archive: snackbar and deletion of the download.
                if (!new File(fileOutputName + ".tmp").renameTo(new File(fileOutputName)))
                    throw new IOException("rename failed");
                prefsEditor.putString("versaob", version);
                prefsEditor.putInt(version, 1);
                // commit writes synchronously, so the new version is stored before the main
                // activity starts and reads it.
                prefsEditor.commit();
                // Tells Android's backup service that the preferences changed, so it can schedule
                // a backup.
                backupManager.dataChanged();
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageDrawable(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_save_black_24dp, context.getTheme()));
            // "escolheumenu" defaults to 1, which selects the drawer variant of the main screen.
            // Any other value keeps YourAppMainActivity.
            Integer menchoice = prefs.getInt("escolheumenu", 1);
            Intent selectTabDrawer = new Intent( context, YourAppMainActivity.class);
            if(menchoice == 1)
                selectTabDrawer = new Intent( context, YourAppMainActivityDrawer.class);
            context.startActivity(selectTabDrawer);
            // Returns here so the success path never reaches the cleanup in the catch block.
            return;
        } catch (Exception e) {
            try { if (fileOutput != null) fileOutput.close(); } catch (Exception ex) { }
            try { if (fileArchive != null) fileArchive.close(); } catch (Exception ex) { }
            View view=holder.itemView;
            if(view!=null) {
                try {
                    Snackbar.make(view, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                    // Removes the archive so a later tap downloads it again instead of unpacking
                    // the same bad file.
                    String versionRef = context.getExternalFilesDir(null).getPath() +
                            "/" +
                            context.getPackageName() + "/versions/" + version + ".jpg";

                    File removeable = new File(versionRef);
                    removeable.delete();
                } catch (Exception ex) {
                }
            }
        }
    }
    /**
     * Gives the Google provider an empty scope list, so no scopes beyond its defaults are
     * requested.
     */
    private List<String> createEmptyList() {
        return new ArrayList();
    }
    /**
     * Builds the sign-in providers for FirebaseUI: Google, and email with a required name and new
     * accounts allowed.
     */
    private List<com.firebase.ui.auth.AuthUI.IdpConfig> buildConfigs() {
        List<com.firebase.ui.auth.AuthUI.IdpConfig> configs = new ArrayList();
        configs.add(new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().setScopes(createEmptyList()).build());
        configs.add(new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());
        return configs;
    }


    /**
     * Stores the tapped row position under "positionlang" before launching the FirebaseUI sign-in
     * screen. The result returns to the hosting activity's onActivityResult with requestedPicker
     * as its request code. The context must be an Activity, or the cast throws.
     */
    protected void startVersionPicker2(int requestedPicker, int position){
        prefsEditor.putInt("positionlang", position);
        prefsEditor.apply();
        Activity activity = (Activity)context;
        activity.startActivityForResult(
                com.firebase.ui.auth.AuthUI.getInstance().createSignInIntentBuilder().setTheme(
            AppUtils.themeForMode((Integer)mode, (Boolean)false))
            .setLogo(R.mipmap.ic_launcher).setAvailableProviders(this.buildConfigs()).setTosUrl(AppUtils.getTermsUrl()).setPrivacyPolicyUrl(AppUtils.getPrivacyUrl()).
                setIsSmartLockEnabled(true, true).build(),
        requestedPicker
        );
    }
    /**
     * Written by the download task's background thread and compared in onPostExecute. These fields
     * are shared by all tasks and keep their last values until a task overwrites them.
     */
    int savedLength;
    int contentLength;
    /**
     * Takes its execute arguments in this order: URL string, row holder, version id. The holder is
     * kept so the UI callbacks can update that row.
     */
    class VersionDownloadTask extends AsyncTask<Object, String, String>{
        VersionViewHolder holder;
        String versionId;

        @Override
        protected void onCancelled(String result) {
            try {
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.flagView.setVisibility(View.VISIBLE);
            }catch(Exception e){

            }
            downloading=false;
        }

        @Override
        protected String doInBackground(Object ... params) {

        InputStream raw = null;
        OutputStream output = null;
        try {
            String url = (String) params[0];
            versionId = (String)params[2];
            holder = (VersionViewHolder)params[1];

            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            uc.connect();
            // This local shadows the field and is copied to it on the next line, so onPostExecute
            // can compare it.
            int contentLength = uc.getContentLength();
            VersionListAdapter.this.contentLength=contentLength;
            Log.d("ANDRO_ASYNC", "Lenght of file Download: " + contentLength);

            raw = u.openStream();
            InputStream in = new BufferedInputStream(raw);

            File dir = new File(context.getExternalFilesDir(null).getPath() +
                    "/" +
                    context.getPackageName() +  "/versions/");
            dir.mkdirs();
            output = new FileOutputStream(context.getExternalFilesDir(null).getPath() +
                    "/" +
                    context.getPackageName() +  "/versions/" + versionId + ".jpg");

            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            while ((count = in.read(data)) != -1) {
                total += count;
                // Percent is computed in long arithmetic to avoid overflow. For example, 512 bytes
                // read of 2048 gives 25, sent as the string "25".
                publishProgress(""+(int)((total*100)/contentLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            in.close();
            // read back the saved file's size so onPostExecute can compare it with the download size
            InputStream fileArchiveSDCard = new FileInputStream(context.getExternalFilesDir(null).getPath() + "/" +
                    context.getPackageName() +  "/versions/" + versionId + ".jpg");
            // For a freshly opened local file, available gives the bytes left to read, which is
            // the whole saved size.
            int savedLength = fileArchiveSDCard.available();
            VersionListAdapter.this.savedLength=savedLength;
            Log.d("ANDRO_ASYNC","Lenght of file SDCard: " + savedLength);
            fileArchiveSDCard.close();

        } catch (Exception e) {
            try { if (output != null) output.close(); } catch (Exception ex) { }
            try { if (raw != null) raw.close(); } catch (Exception ex) { }
            Log.d("ANDRO_ASYNC", e.getLocalizedMessage());
        }

        // The result is not used. onPostExecute relies on the size fields and on versionId and
        // holder set above.
        return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so taps are blocked from
            // the moment execute is called.
            downloading=true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            try {
                // Parses the percent string back to an int for the row's progress bar. Errors are
                // ignored.
                holder.progressBar.setProgress(Integer.parseInt(progress[0]));
            }catch(Exception e){

            }
        }

        @Override
        protected void onPostExecute(String unused) {
            Log.v("ANDRO_ASYNC",  contentLength + " " + savedLength);
            // Equal sizes mean the whole body was saved, so the file is unpacked with from 0.
            // Otherwise the partial file is deleted, the icon is restored and the error snackbar
            // shown.
            if(contentLength==savedLength) {
                unpackDatabase(0, versionId, holder);
            }
            else {
                if(versionId!=null){
                    try {
                        String versionRef = context.getExternalFilesDir(null).getPath() +
                                "/" +
                                context.getPackageName() + "/versions/" + versionId + ".jpg";

                        File removeable = new File(versionRef);
                        boolean deleted = removeable.delete();
                        Log.d("ANDRO_ASYNC", "Lenght of file APAGADO: " + deleted);
                    }catch(Exception e){

                    }
                }
                try {
                    if(context!=null) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        holder.flagView.setVisibility(View.VISIBLE);
                        try {
                            Snackbar.make(holder.itemView, context.getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
                        }catch(Exception e){

                        }
                    }
                }catch(NullPointerException exc){
                Log.d("Erros no download","Erro "+exc);}
            }
            // Cleared on both outcomes, so a failed download does not leave the list blocked.
            downloading=false;
        }
    }

    /**
     * Returns true only when there is an active network that is connected or connecting.
     * getActiveNetworkInfo needs the network state permission.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        CardItem2 item = items.get(position);
        if (holder instanceof ItemViewHolder) {
            holder.titleView.setText(String.valueOf(item.name));
            holder.flagView.setImageDrawable(item.icon);
            holder.flagView.setVisibility(item.width);
            holder.personView.setImageDrawable(item.iconAlt);
            holder.sigView.setText(String.valueOf(item.description));
            holder.progressBar.setProgress(item.index);
            holder.progressBar.setVisibility(item.total);
            // Uses substring matches, so any label that merely contains one of these strings also
            // shows the person badge.
            if(item.label.contains("a21") ||
                    item.label.contains("nbv") ||
                    item.label.contains("hfa") ||
                    item.label.contains("msgpt") ||
                    item.label.contains("aec") ||
                    item.label.contains("rvc") ||
                    item.label.contains("rvr95") ||
                    item.label.contains("rvr1960") ||
                    item.label.contains("nvipt") ||
                    item.label.contains("nvies") ||
                    item.label.contains("ntlh") ||
                    item.label.contains("arc") ||
                    item.label.contains("nvt") ||
                    item.label.contains("ara") ||
                    item.label.contains("naa") ||
                    item.label.contains("rc69"))
                holder.personView.setVisibility(View.VISIBLE);
            else
                holder.personView.setVisibility(View.INVISIBLE);
            // Shows the subscription badge for any label containing "apostolica".
            if(item.label.contains("apostolica"))
                holder.subscriptionView.setVisibility(View.VISIBLE);
            else
                holder.subscriptionView.setVisibility(View.INVISIBLE);
            // A position missing from selectedItems counts as not selected.
            holder.itemView.setActivated(selectedItems.get(position, false));
            holder.itemView.setTag(item.key);
            holder.setRowListener(new VersionViewHolder.OnRowActionListener() {
                @Override
                public void onRowAction(View view, int position, boolean longPressed) {
                    Log.v("Marcel", view.toString()+" - "+position+" - "+longPressed);
                    // While a download is running, any tap only shows a message and ends here.
                    if(downloading) {
                        Snackbar.make(holder.itemView, context.getString(R.string.nivaudioclick), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    // A long press offers to delete the stored archive. The bundled version (label
                    // equal to R.string.versaob) is refused. After confirmation the
                    // versions/<label>.jpg file is deleted, and LangNewActivity opens only if the
                    // file existed and the delete succeeded.
                    if(longPressed){
                       if(item.label.contentEquals(context.getString(R.string.versaob))) {
                           Snackbar.make(holder.itemView, context.getString(R.string.version_erase_no), Snackbar.LENGTH_LONG).show();
                           return;
                       }
                       try {
                           AlertDialog.Builder builder = new AlertDialog.Builder(context);
                           builder.setMessage(String.format(context.getString(R.string.version_erase_yes), item.name)).setCancelable(false)
                                   .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int id) {
                                           File dir = context.getExternalFilesDir(null);
                                           File removeable = new File(dir, "/" + context.getPackageName() + "/versions/" + item.label + ".jpg");
                                           if (removeable.exists())
                                               if (removeable.delete()) {
                                                   Intent NewActivity = new Intent(context, LangNewActivity.class);
                                                   context.startActivity(NewActivity);
                                               }
                                       }
                                   })
                                   .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           dialog.cancel();
                                       }
                                   });
                           builder.create().show();
                       }catch(Exception e){
                        }
                   }
                   else {
                       // Logs a "versions" analytics event with the tapped label under
                       // "versionsid".
                       Bundle versionsbundle = new Bundle();
                       versionsbundle.putString("versionsid", item.label);
                       analytics.logEvent("versions", versionsbundle);

                       // from becomes 1 for the bundled version, which makes unpackDatabase read
                       // from assets instead of the downloaded file.
                       int from = 0;
                       String version = item.label;
                       if (item.label.contentEquals(context.getString(R.string.versaob)))
                           from = 1;

                       // auth
                       FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                       // A signed-in user's choice is written under users/<uid>: "version" gets
                       // the label and "versions/<label>" gets "true". An empty label sends an
                       // empty update.
                       if (user != null) {
                           String authuser = user.getUid();
                           DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
                           DatabaseReference userReference = mDatabase.child("users");
                           DatabaseReference userid = userReference.child(authuser);
                           Map<String, Object> childUpdates = new HashMap<>();
                           if (!TextUtils.isEmpty(item.label)) {
                               childUpdates.put("version", item.label);
                               childUpdates.put("/versions/" + item.label, "true");
                           }
                           userid.updateChildren(childUpdates);
                       }

                       // The first six labels must match exactly and the rest only need to contain
                       // the text. A user who is not signed in gets the sign-in screen with a
                       // request code that depends on the label, and the tap ends there.
                       if (item.label.contentEquals("aec") ||
                               item.label.contentEquals("rvc") ||
                               item.label.contentEquals("rvr95") ||
                               item.label.contentEquals("rvr1960") ||
                               item.label.contentEquals("nvipt") ||
                               item.label.contentEquals("nvies") ||
                               item.label.contains("ntlh") ||
                               item.label.contains("arc") ||
                               item.label.contains("nvt") ||
                               item.label.contains("ara") ||
                               item.label.contains("naa") ||
                               item.label.contains("rc69")
                       ) {
                           // these versions need a signed-in user
                           if (user == null) {
                               if (item.label.contentEquals("nvipt"))
                                   startVersionPicker2(103, position);
                               if (item.label.contentEquals("nvies"))
                                   startVersionPicker2(104, position);
                               if (item.label.contentEquals("ntlh"))
                                   startVersionPicker2(102, position);
                               if (item.label.contentEquals("arc"))
                                   startVersionPicker2(101, position);
                               if (item.label.contentEquals("nvt"))
                                   startVersionPicker2(105, position);
                               if (item.label.contentEquals("ara"))
                                   startVersionPicker2(106, position);
                               if (item.label.contentEquals("naa"))
                                   startVersionPicker2(107, position);
                               if (item.label.contentEquals("rc69"))
                                   startVersionPicker2(108, position);
                               if (item.label.contentEquals("aec"))
                                   startVersionPicker2(109, position);
                               if (item.label.contentEquals("msgpt"))
                                   startVersionPicker2(113, position);
                               if (item.label.contentEquals("rvc"))
                                   startVersionPicker2(110, position);
                               if (item.label.contentEquals("rvr95"))
                                   startVersionPicker2(111, position);
                               if (item.label.contentEquals("rvr1960"))
                                   startVersionPicker2(112, position);
                               if (item.label.contentEquals("hfa"))
                                   startVersionPicker2(116, position);
                               if (item.label.contentEquals("a21"))
                                   startVersionPicker2(114, position);
                               if (item.label.contentEquals("nbv"))
                                   startVersionPicker2(115, position);
                               return;
                           }
                       }
                       // The "msgpt" version needs the purchase flag. Without it the purchase
                       // screen opens. With it, the same local-file, bundled, network and download
                       // order as the general branch applies.
                       if (item.label.contentEquals("msgpt")) {
                           if (msgBought){
                               // From Android M on, a missing read permission is handed to the
                               // outer listener and the tap stops. The user taps again once the
                               // permission is granted.
                               if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                   listener.onItemAction(view, position);
                                   return;
                               }
                               File dir = context.getExternalFilesDir(null);
                               File removeable = new File(dir, "/" + context.getPackageName() + "/versions/" + item.label + ".jpg");
                               // An existing download is unpacked first. Only when none exists
                               // does the bundled check, then the network check, then a new
                               // download follow.
                               if (removeable.exists()) {
                                   unpackDatabase(from, version, holder);
                                   return;
                               } else if (from == 1) {
                                   unpackDatabase(from, version, holder);
                                   return;
                               } else if (!isNetworkAvailable()) {
                                   Snackbar.make(holder.itemView, context.getString(R.string.isdownload), Snackbar.LENGTH_LONG).show();
                                   return;
                               }
                               String fileUrl = baseUrl + "/versions/" + item.label + ".jpg";
                               Log.v("Marcel vou baixar: ", fileUrl);
                               // Swaps the icon for the progress bar. The download task swaps them
                               // back when it finishes or is cancelled.
                               holder.progressBar.setVisibility(View.VISIBLE);
                               holder.flagView.setVisibility(View.INVISIBLE);
                               new VersionListAdapter.VersionDownloadTask().execute(fileUrl, holder, item.label);
                           }
                           else {
                               Intent buyMessagenavigation = new Intent(view.getContext(), BuyMsgActivity.class);
                               view.getContext().startActivity(buyMessagenavigation);
                           }

                       } else if (item.label.contentEquals("apostolica")) {
                            // A buyer's local hash file is compared with the "apostolicahash"
                            // remote config value, or with the built-in default when that value is
                            // empty. If the file's text contains the value, SubApostolicaActivity
                            // opens with "copy". Otherwise, or on any exception such as a missing
                            // file, it opens with "download". A non-buyer gets
                            // SubApostolicaActivity with no extra.
                            if (apostolicaBought) {
                                String bestHash="bee2b62a26f5b2aad6b1e42a2e4aa1e8";
                                try {
                                    FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                                    bestHash = firebaseRemoteConfig.getString("apostolicahash");
                                    bestHash =(!bestHash.isEmpty())?firebaseRemoteConfig.getString("apostolicahash"):"bee2b62a26f5b2aad6b1e42a2e4aa1e8";
                                    // The hash file is read from
                                    // files/unzipFolder/files/hash/hash.txt in internal storage.
                                    String fileToOpen = view.getContext().getFilesDir().toString() + "/unzipFolder/files/hash";
                                    File bestHashFile = new File(fileToOpen+"/hash.txt");
                                    InputStream inputStream = new FileInputStream(bestHashFile);
                                    // Sizes the buffer with available and reads the file in a
                                    // single call, then decodes it as UTF-8.
                                    int size = inputStream.available();
                                    byte[] buffer = new byte[size];
                                    inputStream.read(buffer);
                                    inputStream.close();
                                    String hash = new String(buffer, "UTF-8");
                                    Log.v("Subscription: ", bestHash+" "+hash);
                                    if (hash.contains(bestHash)) {
                                        Log.v("Subscription: ", "Entrei copy");
                                        Intent buyMessagenavigation = new Intent(view.getContext(), SubApostolicaActivity.class);
                                        buyMessagenavigation.putExtra("copy", true);
                                        view.getContext().startActivity(buyMessagenavigation);
                                    } else {
                                        Log.v("Subscription: ", "Entrei download");
                                        Intent buyMessagenavigation = new Intent(view.getContext(), SubApostolicaActivity.class);
                                        buyMessagenavigation.putExtra("download", true);
                                        view.getContext().startActivity(buyMessagenavigation);
                                    }
                                } catch (Exception exc) {
                                    Intent buyMessagenavigation = new Intent(view.getContext(), SubApostolicaActivity.class);
                                    buyMessagenavigation.putExtra("download", true);
                                    view.getContext().startActivity(buyMessagenavigation);
                                    exc.printStackTrace();
                                }
                            } else {
                                Intent buyMessagenavigation = new Intent(view.getContext(), SubApostolicaActivity.class);
                                view.getContext().startActivity(buyMessagenavigation);
                            }
                        } else {
                           // Every other label takes the general route: permission check, then an
                           // existing download, then the bundled asset, then the network check,
                           // and finally a new download.
                           if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                               listener.onItemAction(view,position);
                               return;
                           }
                           File dir = context.getExternalFilesDir(null);
                           File removeable = new File(dir,
                                   "/" +
                                           context.getPackageName() + "/versions/" + item.label + ".jpg");
                           if (removeable.exists()){
                               unpackDatabase(from, version, holder);
                               return;
                           }
                           else if(from==1){
                               unpackDatabase(from, version, holder);
                               return;
                           }
                           else if(!isNetworkAvailable()) {
                               Snackbar.make(holder.itemView, context.getString(R.string.isdownload), Snackbar.LENGTH_LONG).show();
                               return;
                           }
                           else {
                               // Builds the same URL pattern as the "msgpt" branch and starts a
                               // fresh task whose callbacks update this row.
                               String fileUrl = baseUrl + "/versions/" + item.label + ".jpg";
                               Log.v("Marcel vou baixar: ", fileUrl);
                               holder.progressBar.setVisibility(View.VISIBLE);
                               holder.flagView.setVisibility(View.INVISIBLE);
                               new VersionListAdapter.VersionDownloadTask().execute(fileUrl, holder, item.label);
                           }
                        }
                    }
               }
            });
        } else if (holder instanceof HeaderViewHolder) {
            // Header rows only get their title. They receive no row listener, so a tap on them
            // does nothing.
            holder.titleView.setText(String.valueOf(item.name));
        }
    }

    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lang_01, parent, false);
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
        if(viewType==1){
            return new VersionListAdapter.ItemViewHolder(itemView);
        }
        else if (viewType == 0) {
            return new VersionListAdapter.HeaderViewHolder(header);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Copies the given resources into a new list, so later changes to the caller's list do not
     * reach the adapter, then rebinds every row.
     */
    public void updateItems(List<CardItem2> versionResources){
        items = new ArrayList<>();
        items.addAll(versionResources);
        notifyDataSetChanged();
    }

    /** Rebinds every row, so download and purchase states changed elsewhere show on return. */
    public void refreshItems() {
        // Needed because the purchase flags and the downloading state are not reloaded here, while
        // the rows themselves are rebuilt from the current items.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts header and item rows together, since both kinds live in the same items list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item whose label is exactly "0" is a header (type 0). Every other label gives an item
        // row (type 1).
        if (items.get(position).label.contentEquals("0")) return 0;
        return 1;
    }
}

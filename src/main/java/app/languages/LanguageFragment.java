/*
 * Builds and shows a searchable list of text versions, taken from a string-array resource plus any
 * "sqlite_" files found in the app's external versions folder, and marks which are stored locally
 * and which is current. onCreateView fills parallel arrays from semicolon-separated entries, turns
 * them into CardItem2 rows kept in a static list, and hands that list to a VersionListAdapter; the
 * search box swaps filtered subsets into the same adapter. Storage permission is requested with
 * code 0 for row taps and code 1 for importing, and a granted result replays the original tap
 * after a short delay. After a sign-in result, the messaging token is fetched and the user profile
 * and any stored purchase record are written to the realtime database. Then the row at a stored
 * position is clicked again.
 */
package app.languages;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.file.FileExploreActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.VersionListAdapter;

import androidx.core.view.MenuItemCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the search box's query listener, so typing in the menu search view filters the rows
 * through onQueryTextChange.
 */
public class LanguageFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Bundle key for the section number; only section 1 inflates the options menu.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    // version list
    VersionListAdapter languageAdapter;
    View rootView;
    /**
     * Read from preference "modo" (default 0); a value of 1 tints row icons white, and the value
     * also decides through AppUtils.lightTema whether menu icons are tinted.
     */
    Integer themeMode;
    Boolean adsSaved;
    /**
     * The import menu item's action-view button; after permission request 1 is granted it is
     * clicked again so the import flow resumes.
     */
    Button fileStorageButton;
    RecyclerView languageList;
    // preference
    private SharedPreferences preferences;
    /**
     * Editor for the "Options" preferences; onCreateView uses it to append an entry to the
     * "tfragment_" records.
     */
    private SharedPreferences.Editor preferencesEditor;
    private Context context;
    private BackupManager backupManager;
    private ViewGroup container;
    private FirebaseAuth firebaseAuth;
    /**
     * Both this and the next field hold the index whose code equals currentVersion; if no code
     * matches they keep their previous value, 0 on a fresh instance.
     */
    int selectedLanguageIndex;
    int selectedLanguagePosition;
    int languageCount;
    /**
     * The next four arrays are parallel: index i in each describes the same entry, split from
     * field 0 (code), 1 (name), 2 (description) and 3 (type).
     */
    String[] languageCodes;
    String[] languageNames;
    String[] languageDescriptions;
    String[] languageTypes;
    /**
     * 1 when the entry counts as stored locally, 0 otherwise; this picks the row's icon in
     * onCreateView.
     */
    Integer[] downloadedFlags;
    /**
     * Code of the current version, read from preference "versaob" with the string resource of the
     * same name as default.
     */
    String currentVersion;
    Integer pendingFlag;
    int sectionNumber = 1;
    /**
     * Adapter position of the last tapped row; the code-0 permission result clicks this position
     * again once access is granted.
     */
    int clickedPosition;
    int scrollPosition;
    boolean loaded;
    /**
     * These purchase fields are filled from the JSON stored under "purchaseData" and then packed
     * into apostolicaPurchase for upload.
     */
    String orderId;
    String purchasePackage;
    String purchaseProductId;
    long purchaseTime;
    int purchaseState;
    String purchaseToken;
    boolean autoRenewing;
    UserApostolica apostolicaPurchase;
    /**
     * Static, so it is shared by every instance and replaced each time onCreateView runs;
     * onViewCreated, the search filter and the collapse listener all read it as the complete list.
     */
    private static List<CardItem2> languageItems;


    /**
     * Case-insensitive substring match on label, name and description, keeping the original order.
     * An empty query matches every row, because every string contains "". Example: "SQL" becomes
     * "sql" and keeps a row whose name is "Bíblia Sqlite: test".
     */
    private List<CardItem2> filterLanguages(List<CardItem2> languages, String query) {
        query = query.toLowerCase();
        List<CardItem2> filteredDownloadedBible = new ArrayList<>();
        for (CardItem2 lang : languages) {
            String label = lang.getLabel().toLowerCase();
            String name = lang.getName().toLowerCase();
            String description = lang.getDescription().toLowerCase();
            if (label.contains(query)||name.contains(query)|| description.contains(query)) {
                filteredDownloadedBible.add(lang);
            }
        }
        return filteredDownloadedBible;
    }
    /**
     * Same flow as the import_menu option: on API 23 or later without read permission it starts
     * request code 1; otherwise it opens FileExploreActivity. Below API 23 the check is skipped,
     * because permissions there are granted at install.
     */
    private View.OnClickListener importClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("Versoes","Entrei Support1");
            if (
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                requestFileStoragePermission();
            } else {
                Log.v("Versoes","Entrei Support2");
                Intent lf = new Intent(context, FileExploreActivity.class);
                startActivity(lf);
            }
        }
    };

    /**
     * Reads the FirebaseUI sign-in result. On RESULT_OK it subscribes for the given item code and
     * re-clicks the row position saved under preference "positionlang" (default 1); otherwise it
     * shows one of three messages.
     */
    private void handleSignInResult(int resultCode, Intent data, int item) {
        com.firebase.ui.auth.IdpResponse response = com.firebase.ui.auth.IdpResponse.fromResultIntent(data);
        if (resultCode == Activity.RESULT_OK) {
            subscribeAndSelect(item, preferences.getInt("positionlang", 1));
            return;
        }
        // A non-OK result with no response data is treated as the user backing out of sign-in.
        if (response == null) {
            showSnackbar(R.string.sign_in_cancelled);
            return;
        }
        // 1: no network connection
        if (response.getError().getErrorCode() == 1) {
            showSnackbar(R.string.no_internet_connection);
            return;
        }
        // Any other error code falls through to the generic message.
        showSnackbar(R.string.unknown_error);
    }

    /**
     * Records the tapped position first, so a later code-0 permission grant can replay this tap.
     * On API 23 or later without read permission it starts that request. Any exception is
     * swallowed so a tap never crashes the list.
     */
    private void onItemClick(View v, int position) {
        try {
            Log.v("Paulo: ","Cliquei 1");
            clickedPosition = position;
            if (
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                requestVersionStoragePermission();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs from the token success listener and expects a signed-in user, since it reads getUid()
     * from the current user. It merges profile fields into users/<uid>, then, if a purchase JSON
     * is stored, writes it as a record under apostolica/<uid>.
     */
    private void uploadUserData(String betaPath, String tokenid) {
        Log.v("token", "received");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String userId = user.getUid();
        String language = Locale.getDefault().getLanguage();

        // lấy quốc gia
        String country = "";
        // Country comes from the network's ISO code; any failure leaves it empty, so the "country"
        // key is simply not written.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                country = telephonyManager.getNetworkCountryIso();
            }
        } catch (Exception e) {
            country = "";
        }

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();
        DatabaseReference userRef = databaseReference.child("users").child(userId);

        Map<String, Object> userData = new HashMap<>();
        // Each field is added only when non-empty; updateChildren leaves keys that are absent from
        // the map untouched, so blank values never overwrite stored ones.
        if (!TextUtils.isEmpty(user.getDisplayName())) userData.put("username", user.getDisplayName());
        if (!TextUtils.isEmpty(user.getEmail())) userData.put("email", user.getEmail());
        if (!TextUtils.isEmpty(language)) userData.put("language", language);
        if (!TextUtils.isEmpty(tokenid)) {
            userData.put("tokenid", tokenid);
            // updateChildren treats a slash-separated key as a path below userRef, so this sets
            // users/<uid>/notificationTokens/<token> to "true". Tokens therefore pile up across
            // calls, while "tokenid" holds only the latest one.
            userData.put("/notificationTokens/" + tokenid, "true");
        }
        if (!TextUtils.isEmpty(country)) userData.put("country", country);
        if (!TextUtils.isEmpty(betaPath)) {
            // Example: betaPath "arc" sets version to "arc" and adds users/<uid>/versions/arc =
            // "true", keeping a record of every code sent.
            userData.put("version", betaPath);
            userData.put("/versions/" + betaPath, "true");
        }
        userData.put("os", "android");

        // No completion listener is attached, so a failed write is not reported here.
        userRef.updateChildren(userData);

        // Ler purchaseData salvo no SharedPreferences
        String purchaseDataStr = preferences.getString("purchaseData", null);
        // A null or empty string means no purchase was stored, and nothing is written under
        // apostolica.
        if (purchaseDataStr != null && !purchaseDataStr.isEmpty()) {
            try {
                // All seven keys are required; a missing or mistyped one makes the getter throw,
                // the catch below ends the block, and no purchase record is written.
                JSONObject purchaseData = new JSONObject(purchaseDataStr);
                orderId = purchaseData.getString("orderId");
                purchasePackage = purchaseData.getString("packageName");
                purchaseProductId = purchaseData.getString("productId");
                purchaseTime = purchaseData.getLong("purchaseTime");
                purchaseState = purchaseData.getInt("purchaseState");
                purchaseToken = purchaseData.getString("purchaseToken");
                autoRenewing = purchaseData.getBoolean("autoRenewing");

                apostolicaPurchase = new UserApostolica(orderId, purchasePackage, purchaseProductId,
                        purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", true, tokenid);

                DatabaseReference apostolicaRef = databaseReference.child("apostolica").child(userId);
                // setValue replaces the whole apostolica/<uid> node with the new record, unlike
                // the merge used for users above.
                apostolicaRef.setValue(apostolicaPurchase);
            } catch (Exception ex) {
                // noop
            }
        }
    }

    /**
     * Stores the section number in the arguments bundle, which the system keeps across fragment
     * re-creation; onCreate reads it back.
     */
    public static LanguageFragment newInstance(int sectionNumber) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the fragment's own requestPermissions with code 1, so onRequestPermissionsResult here
     * gets the answer and can re-click fileStorageButton.
     */
    private void requestFileStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");

        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            // The indefinite snackbar stays until its action is pressed, and only that action
            // sends the request in this branch.
            Snackbar.make(requireView(),
                            R.string.permission_storage_frationale,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
                            } catch (Exception e) {

                            }
                        }
                    })
                    .show();
        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        }
    }

    /**
     * requireView throws once the view is gone, for example when a sign-in result arrives late;
     * the catch drops the message instead of crashing.
     */
    private void showSnackbar(int errorMessageRes) {
        try {
            Snackbar.make(requireView(), errorMessageRes, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Maps an item code to a fixed string, sends it through subscribeToTopic, then clicks the row
     * at position 100 ms later. Item is a single value, so at most one branch runs, and a code not
     * listed does nothing. Example: item 106 sends "ara" and then clicks the row at position.
     */
    private void subscribeAndSelect(int item, int position) {
        if(item==101) {
            String betaPath = "arc";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            // findViewHolderForAdapterPosition returns null for a row that is not
                            // laid out, such as one scrolled off screen; the resulting exception
                            // is caught and that click is skipped.
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                // The Handler is bound to the calling thread's looper, so the click runs on the UI
                // thread after the current layout pass has had a chance to finish.
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==102) {
            String betaPath = "ntlh";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        // The branches are independent checks, so their order, with 113 before 104, has no effect
        // on the result.
        if(item==113) {
            String betaPath = "msgpt";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

        if(item==104) {
            String betaPath = "nvies";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==103) {
            String betaPath = "nvipt";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==105) {
            String betaPath = "nvt";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==106) {
            String betaPath = "ara";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==107) {
            String betaPath = "naa";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

        if(item==108) {
            String betaPath = "rc69";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

        if(item==109) {
            String betaPath = "aec";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==110) {
            String betaPath = "rvc";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==111) {
            String betaPath = "rvr95";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==112) {
            String betaPath = "rvr1960";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }
        if(item==114) {
            String betaPath = "a21";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

        if(item==115) {
            String betaPath = "nbv";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

        if(item==116) {
            String betaPath = "hfa";
            subscribeToTopic(betaPath);
            try {
                // Simulate a Button click.
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        try {
                            languageList.findViewHolderForAdapterPosition(position).itemView.performClick();
                        } catch (Exception e) {
                        }
                    }
                };
                handler.postDelayed(r, 100);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Does no topic subscription itself: it asks the messaging library for the device token
     * asynchronously and calls uploadUserData only on success. No failure listener is attached, so
     * a failed token fetch writes nothing.
     */
    private void subscribeToTopic(String betaPath) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(tokenid -> uploadUserData(betaPath, tokenid))
                ;
    }

    /**
     * Reads the hosting activity's "versaodownload" extra and posts a delayed click on every row
     * whose label equals it. When the extra is absent, contentEquals throws on the null argument
     * and the outer catch ends the loop before any click is posted.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // If using Intents as below.
            if (getActivity().getIntent() != null) {
                String result = getActivity().getIntent().getStringExtra("versaodownload");

                for (int i = 0; i < languageItems.size(); i++) {
                    if(languageItems.get(i).label.contentEquals(result)) {
                        // Copied into final locals so the Runnable can capture the index and name
                        // for this row.
                        final int position=i;
                        final int finalItem = position;
                        final String versionName=result;
                        // Simulate a Button click.
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                try {
                                    Log.v("Paulo cliquei", finalItem+" "+versionName);
                                    // cliquei no download
                                    languageList.findViewHolderForAdapterPosition(finalItem).itemView.performClick();
                                } catch (Exception e) {
                                    // Caso o valor do intent não exista
                                }
                            }
                        };
                        // The 100 ms delay runs the click after the RecyclerView has laid out its
                        // rows; a row not laid out by then is skipped by the catch above.
                        handler.postDelayed(r, 100);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Same rationale-then-request flow as requestFileStoragePermission, but with code 0, so a
     * grant replays the tap saved in clickedPosition instead of the import button.
     */
    public void requestVersionStoragePermission() {
        // Permission has not been granted and must be requested.
        Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");

        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example if the user has previously denied the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(requireView(),
                            R.string.permission_storage_vrationale,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},0);
                            } catch (Exception e) {
                                Log.i("Versoes", e.toString());
                            }
                        }
                    })
                    .show();
        } else {

            // Storage permission has not been granted yet. Request it directly.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called for the fragment, so neither the
        // search nor the import menu would appear.
        setHasOptionsMenu(true);
    }

    /**
     * Only the nine listed request codes are forwarded, each passing its own code as the item; any
     * other code falls through with no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("Versoes", "onActivityResult "+requestCode);

        switch (requestCode) {
            // Add all Download
            case 109: // download aec
                handleSignInResult(resultCode, data, 109);
                break;
            case 110: // download rvc
                handleSignInResult(resultCode, data, 110);
                break;
            case 111: // download rvr95
                handleSignInResult(resultCode, data, 111);
                break;
            case 112: // download rvr1960
                handleSignInResult(resultCode, data, 112);
                break;
            case 102: // download ntlh
                handleSignInResult(resultCode, data, 102);
                break;
            case 101: // download arc
                handleSignInResult(resultCode, data, 101);
                break;
            case 104: // download nvies
                handleSignInResult(resultCode, data, 104);
                break;
            case 103: // download nvipt
                handleSignInResult(resultCode, data, 103);
                break;
            case 105: // download nvt
                handleSignInResult(resultCode, data, 105);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Expects the arguments bundle that newInstance sets; a missing key gives section 1.
        sectionNumber = args.getInt(ARG_SECTION_NUMBER, 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sections other than 1 add no menu items, so search and import exist only in section 1.
        if (sectionNumber == 1) {
            inflater.inflate(R.menu.menu_lang_new, menu);
            if (AppUtils.lightTema(themeMode)) {
                for (int i = 0; i < menu.size(); i++) {
                    try {
                        Drawable drawable = menu.getItem(i).getIcon();
                        if (drawable != null) {
                            // mutate gives this icon its own drawable state, so the white filter
                            // does not spread to other users of the same resource.
                            drawable.mutate();
                            drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                        // The activity toolbar's overflow icon is wrapped with DrawableCompat so
                        // tinting also works on older API levels; a missing toolbar only throws
                        // inside this loop's catch.
                        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                        Drawable overflowIcon = toolbar.getOverflowIcon();
                        if (overflowIcon != null) {
                            overflowIcon = DrawableCompat.wrap(overflowIcon);
                            DrawableCompat.setTint(overflowIcon.mutate(), ContextCompat.getColor(getActivity(),  R.color.white));
                            toolbar.setOverflowIcon(overflowIcon);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            MenuItem importUser = menu.findItem(R.id.import_menu);
            // Add actionview import click listener
            Button importCLick = (Button) MenuItemCompat.getActionView(importUser).findViewById(R.id.import_mode);
            // The button is also kept in fileStorageButton, so a granted code-1 permission can
            // click it again.
            importCLick.setOnClickListener(importClickListener);
            fileStorageButton = importCLick;

            MenuItem searchItem = menu.findItem(R.id.action_search);

            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setOnQueryTextListener(this);
            }
            // Expand returns true to let the search view open; collapse returns true after
            // restoring the full static list, because filtering only swapped the adapter's
            // contents.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Traz novamente o Menu Completo
                    languageAdapter.updateItems(languageItems);
                    return true;
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.context = getActivity();
        this.container = container;
        backupManager = new BackupManager(context);
        // All preferences used by this fragment live in the private "Options" file.
        preferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo",0);
        adsSaved = preferences.getBoolean("salvarads",false);
        // Read current Version
        currentVersion = preferences.getString("versaob",getString(R.string.versaob));
        // These counters and flags are reset each time the view is created, since detach/attach
        // after erasing files runs this method again.
        pendingFlag = 0;
        clickedPosition = 0;
        scrollPosition = 0;
        loaded = false;
        // Get latest index
        int transactionSize = preferences.getInt("tfragment_size", 0);
        // Appends a record of this screen: with a stored size of 3 it writes tfragment_3 =
        // "LanguageFragment" and raises the size to 4; commit writes at once rather than in the
        // background.
        preferencesEditor.putString("tfragment_" + transactionSize, getClass().getSimpleName());
        preferencesEditor.putInt("tfragment_size", ++transactionSize);
        preferencesEditor.commit();
        rootView = inflater.inflate(R.layout.pref_lang_main_recycler_noads, container, false);
        firebaseAuth = FirebaseAuth.getInstance();
        // Load languages used from strings
        List<String> languagesList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        Iterator<String> iterator = languagesList.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException; any resource
        // entry containing "apostolica" is dropped from the list.
        while (iterator.hasNext()) {
            String s = iterator.next();
            if (s.contains("apostolica")) {
                iterator.remove();
            }
        }
        // Version files live in <external files dir>/<package name>/versions/; this same path is
        // used below to check for stored entries and by the erase option.
        File sqliteDir = getActivity().getExternalFilesDir(null);
        final File languageFiles = new
                File(sqliteDir, "/" + getActivity().getPackageName() + "/versions/");

        // Only sqlite_ files are added below
        File[] languageFilter = languageFiles.listFiles();

        // listFiles returns null when the folder does not exist, and then no Sqlite rows are
        // added.
        if (languageFilter!=null) {
            Log.v("Sem Sqlite Total: ",languageFilter.length+"");
            boolean banner_added=false;

            for (int i = 0; i < languageFilter.length; i++) {
                File f = languageFilter[i];
                Log.v("Sqlite",f.getName());
                if(f.getName().startsWith("sqlite_") ) {
                    Log.v("Sqlite","Entrei para atualizar Sqlite");
                    if(!banner_added) {
                        // A single header entry with code "0" and type "Sqlite" is added before
                        // the first matching file, so it appears once no matter how many files
                        // match.
                        languagesList.add("0;" + "Sqlite"+ ";0;" + "Sqlite");
                        banner_added=true;
                    }
                    // The last four characters are cut off as an ending such as an extension, and
                    // "sqlite_" (7 characters) is cut from the display name. Example:
                    // "sqlite_test.xyz" gives code "sqlite_test", name "Bíblia Sqlite: test",
                    // description "sqlite_test" and type "Sqlite".
                    languagesList.add(f.getName().substring(0,f.getName().length() - 4) + ";" +
                            "Bíblia Sqlite: "+f.getName().substring(7,f.getName().length() - 4)
                            + ";" + f.getName().substring(0,f.getName().length() - 4) + ";Sqlite");
                }
            }
        }
        String[] languages = new String[languagesList.size()];
        languages = languagesList.toArray(languages);
        Log.v("Sqlite Total: ",languages.length+"");
        languageCount = languages.length;
        languageNames = new String[languageCount];
        languageCodes = new String[languageCount];
        downloadedFlags = new Integer[languageCount];
        languageDescriptions = new String[languageCount];
        languageTypes = new String[languageCount];
        // Fill arrays of languages
        for (int i = 0; i < languageCount; i++) {
            // Fill selected languages
            Log.v("LangNew",languages[i]);
            // Each entry must have at least four ";" fields, or reading index 3 throws; the header
            // entry "0;Sqlite;0;Sqlite" gives code "0" and name "Sqlite".
            String[] separated = languages[i].split(";");
            languageNames[i] = separated[1];
            languageCodes[i] = separated[0];
            languageDescriptions[i] = separated[2];
            languageTypes[i] = separated[3];
            // Set selected boolean
            if (languageCodes[i].contentEquals((currentVersion))) {
                // If several codes match currentVersion, the last one wins, since the loop keeps
                // overwriting these fields.
                selectedLanguageIndex = i;
                // Store position to focus scroll later
                selectedLanguagePosition = i;
            }
            // Check if file exists
            File f = new File(sqliteDir, "/" + getActivity().getPackageName() + "/versions/" + languageCodes[i] + ".jpg");
            // An entry counts as stored when <code>.jpg exists in the versions folder; the entry
            // at index 1 is always marked as stored, whether or not a file exists.
            if (f.exists() || i == 1) {
                downloadedFlags[i] = 1;
            } else {
                downloadedFlags[i] = 0;
            }
        }
        languageList = (RecyclerView) rootView.findViewById(R.id.myList);
        languageList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Rebuilding here replaces the static list, so any older instance that shares it now sees
        // these new items.
        languageItems = new ArrayList<>();
        for (int i = 0; i < languageNames.length ; i++ ) {
            Log.v("Sqlite Total i: ",languageNames[i]+" "+i);
            CardItem2 item = new CardItem2();
            item.name=languageNames[i];
            item.label=languageCodes[i];
            item.description=languageDescriptions[i];
            item.link=languageTypes[i];
            // The key is the entry's index in the full list, so it stays the same even when search
            // shows a filtered subset.
            item.key = String.valueOf(i);
            Drawable icon;
            // Entries not stored get the download icon, except code "acf", which gets the same
            // save icon as stored ones; the current version always shows the save icon, whichever
            // branch runs.
            if (downloadedFlags[i] != 1 && !"acf".contentEquals(languageCodes[i])) {
                icon = VectorDrawableCompat
                        .create(getResources(),
                                R.drawable.ic_cloud_download_black_24dp,
                                getContext().getTheme());
                if (languageCodes[i].contentEquals(currentVersion)) {
                    icon = VectorDrawableCompat
                            .create(getResources(),
                                    R.drawable.ic_save_black_24dp,
                                    getContext().getTheme());
                    // Set on the layout manager before it is attached; the pending scroll is
                    // applied at the first layout, bringing the current version to the top.
                    llm.scrollToPositionWithOffset(i, 0);
                    scrollPosition = i;
                }
                if(themeMode==1) {
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                item.icon = icon;
            } else {
                icon = VectorDrawableCompat
                        .create(getResources(),
                                R.drawable.ic_save_black_24dp,
                                getContext().getTheme());
                if (languageCodes[i].contentEquals(currentVersion)) {
                    icon = VectorDrawableCompat
                            .create(getResources(),
                                    R.drawable.ic_save_black_24dp,
                                    getContext().getTheme());
                    llm.scrollToPositionWithOffset(i, 0);
                    scrollPosition = i;
                }
                if(themeMode==1) {
                    icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                item.icon = icon;
            }
            // Check if has login
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            Drawable icon2 = VectorDrawableCompat
                    .create(getResources(),
                            R.drawable.ic_person_outline_black_24dp,
                            getContext().getTheme());
            if(user!=null) {
                icon2 = VectorDrawableCompat
                        .create(getResources(),
                                R.drawable.ic_person_black_24dp,
                                getContext().getTheme());
            }
            if(themeMode==1) {
                icon2.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
            item.iconAlt = icon2;
            item.total = 4;
            languageItems.add(item);
        }
        languageList.setLayoutManager(llm);
        // Row taps from the adapter are routed to onItemClick with their adapter position.
        languageAdapter = new VersionListAdapter(languageItems, context,
                (v, position) -> onItemClick(v, position)
        );
        try {
            languageList.setAdapter(languageAdapter);
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Deletes each entry directly inside the versions folder; File.delete does not remove
            // a non-empty subfolder, and a failed delete is ignored.
            case R.id.erasehistory:
                // Delete all files
                File sqliteDir = getActivity().getExternalFilesDir(null);
                final File languageFiles = new
                        File(sqliteDir, "/" + getActivity().getPackageName() + "/versions/");

                File[] languageFilter = languageFiles.listFiles();

                if (languageFilter!=null) {
                    for (int i = 0; i < languageFilter.length; i++) {
                        File f = languageFilter[i];
                        // delete all bibles
                        f.delete();
                    }
                    // Detaching and re-attaching destroys and rebuilds the view, so onCreateView
                    // runs again and recomputes which entries are stored from the remaining files.
                    getFragmentManager().beginTransaction().detach(LanguageFragment.this).attach(LanguageFragment.this).commit();
                }
                return true;
            // Same permission check and file-explorer launch as importClickListener.
            case R.id.import_menu:
                Log.v("Versoes","Entrei Support1");
                if (
                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
                    requestFileStoragePermission();
                } else {
                    Log.v("Versoes","Entrei Support2");
                    Intent lf = new Intent(context, FileExploreActivity.class);
                    startActivity(lf);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning false lets the search view carry out its default submit handling; filtering
     * already happened in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full static list, not the last result, so deleting characters widens
        // the matches again.
        final List<CardItem2> filteredLanguages = filterLanguages(languageItems, newText);
        languageAdapter.updateItems(filteredLanguages);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("Versoes", "Entrei no onRequestPermissionsResult. "+requestCode);
        // Code 0 comes from row taps and code 1 from import; other codes go to the superclass. An
        // empty grantResults array, as when the request is interrupted, counts as denied.
        if (requestCode == 0) {
            // Request for storage permission.
            Log.i("Versoes", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted.
                Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
                // The duration -1 is Snackbar.LENGTH_SHORT.
                Snackbar.make(requireView(), R.string.permision_available_vstorage,
                        -1).show();

                try {
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            try {
                                // Replays the tap saved by onItemClick; with permission now
                                // granted, the row's own click handling proceeds.
                                languageList.findViewHolderForAdapterPosition(clickedPosition).itemView.performClick();
                            } catch (Exception e) {
                            }
                        }
                    };
                    handler.postDelayed(r, 100);
                } catch (Exception e) {

                }
            } else {
                Log.i("Versoes", "Storage permission was NOT granted.");
                Snackbar.make(requireView(), R.string.permissions_not_granted,
                        -1).show();
            }

        } else if (requestCode == 1) {
            Log.i("Versoes", "Received response for FSTORAGE permissions request.");

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Storage permission has been granted.
                Snackbar.make(requireView(), R.string.permision_available_fstorage,
                        -1).show();

                try {
                    // Clicking the saved import button runs importClickListener again, which now
                    // passes the permission check and opens the file explorer.
                    fileStorageButton.performClick();
                } catch (Exception e) {
                }

            } else {
                Log.i("Versoes", "Contacts permissions were NOT granted.");
                Snackbar.make(requireView(), R.string.permissions_not_granted,
                        -1).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onCreateView having created the adapter, which the fragment lifecycle always
        // does before onResume.
        languageAdapter.refreshItems();
    }

}

/*
 * Shows a Bible chapter in two side-by-side columns: the left from BibleDbHelper in the "versaob"
 * version, the right from SecondDbHelper in the "versaosplitCOD" version. The reading position
 * lives in the "Options" preferences as livro, cap and ver; navigation writes those keys and then
 * navigates, and onCreateView and onStart read them back. LoadVersesTask builds the left column,
 * then starts LoadSecondaryVersesTask, which builds the right one and evens out row heights. Taps
 * set flags in selectedVerses, which the color bar's actions read and clearSelection resets.
 * Downloaded chapter audio plays through a bound AudioPlaybackService, whose album tag gives verse
 * times for highlighting and skipping.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AppBuy;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ObservableScrollView;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores.CoresNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import app.share.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.database.BibleDbHelper;
import app.database.SecondDbHelper;

import app.bible.model.ColorButton;

import app.bible.ui.AppUtils;
import app.bible.ui.AssetLineReader;
import util.RatingDialog;
import app.bible.ui.IconArrayAdapter;
import app.bible.ui.ScrollListener;

import app.verse.adapter.CoreListAdapter;

import androidx.core.view.MenuItemCompat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.json.JSONArray;

/**
 * Implements ScrollListener so both ObservableScrollViews can report their scroll offsets here,
 * where onScrollChanged copies one column's position to the other. Most state lives in
 * package-private fields that the inner AsyncTasks, click listeners and audio helpers read and
 * write directly, so the order in which the tasks finish matters to the methods that touch the
 * verse arrays.
 */
public class MainSplitFragment extends Fragment implements ScrollListener {
    /**
     * Verse boundary times in seconds, split on commas from the audio file's album tag in
     * showAudioPlayer. Entry i is read as the time at which verse i+1 ends, so "5.2,11.0" puts the
     * first verse before 5.2 s. It holds the single value "naotem" when the tag is absent.
     */
    String[] audioTimes;
    View rootView;
    String bookCode;
    /**
     * Lines from AssetLineReader that match the "book@chapter@" prefix; the last argument picks
     * the asset set by version code.
     */
    ArrayList<String> crossRefs;
    /**
     * Scratch value for the marker code last read from a "cores_<bookIndex>_<chapter>_<verse>"
     * key; an empty string means no stored marker.
     */
    String colorCode;
    private ViewGroup containerGroup;
    String noteText;
    MenuItem bookMenuItem;
    String verseLabel;
    MenuItem chapterMenuItem;
    String versionId;
    MenuItem langMenuItem;
    String languageName;
    ProgressBar loadingBar;
    String verseNumber;
    /**
     * Shared by LoadVersesTask and queryVerseText. Each assigns a fresh cursor, and both close the
     * cursor they made once their loop is done.
     */
    Cursor verseCursor;
    String historyJson;
    /**
     * Rows of the right column's chapter from the second database; closed at the end of
     * LoadSecondaryVersesTask.onPostExecute.
     */
    Cursor chapterCursor;
    /**
     * Version code of the right column, read from "versaosplitCOD" with the string resource
     * versaob as its default.
     */
    String splitVersionCode;
    Boolean menuReady;
    Integer chapter;
    String bookName;
    Integer theme;
    FloatingActionButton nextFab;
    Integer newsFlag;
    FloatingActionButton previousFab;
    /**
     * Number of verse rows the loops over selectedVerses walk. LoadVersesTask sets it to the left
     * chapter's count, and LoadSecondaryVersesTask then overwrites it with the right chapter's
     * count.
     */
    Integer verseCount;
    FloatingActionButton closeSplitFab;
    Integer verse;
    LinearLayout audioPlayerLayout;
    Integer verseSpacing;
    ObservableScrollView leftScrollView;
    ObservableScrollView rightScrollView;
    Integer fontType;
    int columnWidth;
    Integer powerMode;
    AudioPlaybackService audioService;
    /**
     * Set to 1 by the chapter-change paths after they store ver=1, so onPause does not overwrite
     * that value with the verse still on screen. It starts at 0 in onCreateView.
     */
    Integer navState;
    /**
     * One-shot flag: onResume sets it to 1, and the global layout listeners scroll to the saved
     * verse only while it is 1, then set it back to 0.
     */
    Integer resumeFlag;
    Integer fullscreenMode;
    LinearLayout audioControls1;
    Integer rview;
    TextView totalTimeText;
    /**
     * Chapter count of the current book, from a "group by capitulo" query; stays null until a
     * loader has run, and goToNextChapter does nothing while it is null.
     */
    Integer chapterCount;
    Button speedButton;
    /**
     * Chapter count of the book before the current one, used by goToPreviousChapter as the landing
     * chapter when leaving chapter 1.
     */
    Integer bookChapterCount;
    TextView currentTimeText;
    /**
     * Index of bookCode from AppUtils.getBookIndex, taken once in onCreateView; the chapter-change
     * paths step it by one to find the neighbouring book.
     */
    Integer bookIndex;
    ImageButton backButtonVm;
    /**
     * Poll counter for waitForAudioThenShow; reset to 0 once the player is shown.
     */
    Integer retryCount;
    ImageButton playStopButtonVm;
    /**
     * Zero-based index of the first selected verse, set by shareVerses and read by
     * ShareDialogFacebook to build the verse number in the link.
     */
    Integer firstSelectedIndex;
    ImageButton forwardButtonVm;
    Integer inviteCount;
    ImageButton closeAudioButton;
    Boolean noAds;
    TextView audioTitleText;
    Boolean configFirst;
    ImageButton backButtonV;
    Boolean nivPurchased;
    ImageButton forwardButtonV;
    Boolean jesusRed;
    SeekBar audioSeekBar;
    /**
     * Text size in sp for every verse row, from "fonte" with a default of 18.
     */
    Float fontSize;
    ImageButton closeAudioPanelButton;
    /**
     * One of 0.75, 0.90, 1, 1.25 or 1.50, stored under "speed_tipo"; onSpeedClick and formatSpeed
     * match these exact float values.
     */
    Float playbackSpeed;
    ImageButton playPauseButton;
    LinearLayout colorsBar;
    /**
     * Left column rows. Each view's id equals its array index, which is how verseClick and onPause
     * map a view back to a verse.
     */
    TextView[] verseViews;
    /**
     * Right column rows, indexed the same way as verseViews so both columns can be painted
     * together for one verse.
     */
    TextView[] verseViewsCopy;
    /**
     * Preference key "read_<bookCode>_<chapter>" holding the chapter's read flag.
     */
    String readKey;
    /**
     * Note link rows; entry i stays null unless verse i has a stored note.
     */
    TextView[] noteViews;
    private FrameLayout adContainer;
    TextView[] extraViews;
    private AdView adView;
    TextView[] spareViews;
    /**
     * Only the last index receives a button, the read-progress toggle placed after the final
     * verse.
     */
    Button[] progressButtons;
    CallbackManager callbackManager;
    /**
     * NIV rows with note markers, with each note's text shown inside bold braces.
     */
    String[] boldVerses;
    ShareDialog shareDialog;
    /**
     * NIV rows with each note's text collapsed to bold "{}"; clearSelection puts this text back
     * when a selected row is cleared.
     */
    String[] boldNotes;
    private boolean searchActive;
    /**
     * Number of "<n>" note markers in each verse, filled only for NIV; copy and share strip brace
     * text only where it is above zero.
     */
    Integer[] verseNoteCounts;
    LinearLayout leftColumn;
    /**
     * Selection flags by verse index: 1 means selected, 0 means not.
     */
    int[] selectedVerses;
    LinearLayout spacerLayout;
    private Context appContext;
    LinearLayout rightColumn;
    BibleDbHelper bibleDb;
    private SharedPreferences prefs;
    SecondDbHelper notesDb;
    private SharedPreferences.Editor prefsEditor;
    String[] bookNames;
    private BackupManager backupManager;
    private boolean permissionGranted = false;
    /**
     * Indexed by the "fonte_tipo" preference, so valid values are 0 to 3.
     */
    Typeface[] typefaces = {Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF};
    /**
     * Runs the 500 ms playback progress ticks and the 1 s audio start polls; onDestroy clears it.
     */
    private final Handler delayHandler = new Handler();
    private final Handler uiHandler = new Handler();
    Boolean deepLink = false;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while it
     * is true.
     */
    boolean serviceBound = false;
    /**
     * Guard that is false while one column's scroll is being copied to the other.
     */
    boolean syncScroll = true;
    /**
     * Read flag of the current chapter; onReadToggle flips it and the progress button's label
     * follows it.
     */
    boolean chapterRead = false;
    /**
     * Makes loadAd run once, although the ad container's global layout callback fires on every
     * layout pass.
     */
    private Boolean adsLoaded = false;
    final String mainTag = "maintag";
    /**
     * Default audio host; onCreateView replaces it from AppUtils.getBaseUrl(), and downloadAudio
     * may replace it again from remote config.
     */
    String audioBaseUrl = "https://cdn.example/audio/";

    /**
     * Opens the version picker with request code 500; the result comes back through
     * onActivityResult, which only passes it to the share callback manager.
     */
    private View.OnClickListener langClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), LangNewActivity.class);
                startActivityForResult(intent, 500);
                // Replaces the default transition with the app's slide-up animation pair; the
                // empty catch also covers a detached fragment where getActivity() is null.
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Opens the book picker with the same request code and animations as langClick.
     */
    private View.OnClickListener bookClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent intent = new Intent(getActivity(), LivroActivity.class);
                startActivityForResult(intent, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Same picker as bookClick, but it stores tabcapo=1 first; commit() writes synchronously, so
     * the value is saved before the activity starts.
     */
    private View.OnClickListener chapterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prefsEditor.putInt("tabcapo", 1);
            prefsEditor.commit();
            try {
                Intent intent = new Intent(getActivity(), LivroActivity.class);
                startActivityForResult(intent, 500);
                getActivity().overridePendingTransition(R.anim.bottom_up, R.anim.bottom_down);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Both callbacks return false, which leaves query handling to the SearchView itself.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }
    };

    /**
     * Toggles the selection of the tapped verse. Rows in both columns carry their index as id, so
     * a tap in either column matches entry i of verseViews by id.
     */
    private View.OnClickListener verseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                Log.v("V4", "Entrei no versiculo");
                // Rebuilds the options menu so it reflects the changed selection.
                getActivity().invalidateOptionsMenu();

                boolean thereIsSelection = false;

                for (int i = 0; i < verseCount; i++) {
                    if (verseViews[i].getId() == v.getId()) {
                        // Deselect: the row is repainted with its stored marker in both columns.
                        // Example: book index 0, chapter 3, i=4 reads key "cores_0_3_5".
                        if (selectedVerses[i] == 1) {
                            Log.v("Split", "Entrei 1 : " + i);
                            colorCode = prefs.getString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");
                            verseViews[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                            verseViews[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));

                            verseViewsCopy[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                            verseViewsCopy[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));

                            selectedVerses[i] = 0;
                        } else {
                            // Select: only the tapped view turns light gray; its twin in the other
                            // column keeps its color.
                            selectedVerses[i] = 1;
                            TextView tv = (TextView) v;

                            tv.setBackgroundColor(Color.LTGRAY);
                            showSelectionBar();
                            // In landscape the close-split button shrinks away while verses are
                            // selected; clearSelection grows it back.
                            if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && closeSplitFab.getVisibility() == View.VISIBLE) {
                                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_grow);
                                closeSplitFab.startAnimation(animation);
                                closeSplitFab.setVisibility(View.INVISIBLE);
                                closeSplitFab.setClickable(false);
                            }
                        }
                    }
                }
                // Rescans all flags after the toggle; when none is left the bar is hidden and the
                // navigation buttons return.
                for (int i = 0; i < verseCount; i++) {
                    if (selectedVerses[i] == 1) {
                        thereIsSelection = true;
                    }
                }
                if (!thereIsSelection) {
                    hideSelectionBar();
                }
            } catch (Exception e) {
                Log.v("Split", e.getMessage());
            }

        }
    };

    /**
     * Note rows carry the verse index as id, so id+1 is the verse number sent to the notes screen
     * together with the verse text and the saved note.
     */
    private View.OnClickListener noteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v("NOTAS -->", String.valueOf(v.getId()));
            verseNumber = String.valueOf(v.getId() + 1);

            String verseTextData = queryVerseText(bookCode, chapter.toString(), verseNumber);
            // Notes use the key "anotacoes_<bookIndex>_<chapter>_<verse>", the same key the
            // loaders check when deciding to add a note row.
            String notesData = prefs.getString("anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumber, "");

            Intent intent = new Intent(getActivity(), AnotacoesNew.class);
            intent.putExtra("livrod", bookCode);
            intent.putExtra("capd", chapter);
            intent.putExtra("verd", verseNumber);
            intent.putExtra("shareText", verseTextData);
            intent.putExtra("shareText1", verseNumber);
            intent.putExtra("shareText3", notesData);
            startActivity(intent);

        }
    };

    /**
     * Opens a fixed web page with whatever app handles ACTION_VIEW.
     */
    private View.OnClickListener kjLinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://kj.example/"));
            startActivity(intent);
        }
    };

    /**
     * Bound in onStart and unbound in onDestroy. The audio methods call audioService directly, so
     * they depend on this connection having completed first.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            AudioPlaybackService.LocalBinder localBinder = (AudioPlaybackService.LocalBinder) binder;
            audioService = localBinder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };


    /**
     * verse is zero-based and is turned into a one-based number for links. Example:
     * firstSelectedIndex 2 gives versiculo "3". With shareImage true the list dialog is skipped
     * and the image screen opens at once.
     */
    public void showShareDialog(final String shareData, final String bookCode, int chapter, int verse, final String shareDataVerses, final String shareDataShort, final Boolean shareImage) {
        final String capitulo = String.valueOf(chapter);
        final String versiculo = String.valueOf(verse + 1);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> launchables = pm.queryIntentActivities(shareIntent, 0);
        Collections.reverse(launchables);


        // Labels and icons are parallel arrays; list positions 0 to 3 match the item branches in
        // the click handler below.
        String[] actions = new String[]{"Facebook", "WhatsApp",
                getString(R.string.shareimagetext), getString(R.string.shareimageapps)};
        Integer[] pos = new Integer[]{R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more};
        IconArrayAdapter arrayAdapter = new IconArrayAdapter(getActivity(), actions, pos);
        if (!shareImage) {
            Dialog builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.share))
                    .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            // Position 0 shares a link with a quote through the Facebook share
                            // dialog, but only when that dialog reports it can show link content.
                            if (item == 0) {
                                Log.i("Facebook", "Entrei no log do Facebook");
                                if (ShareDialog.canShow(ShareLinkContent.class)) {
                                    Log.i("Facebook", "Entrei no log do Facebook 2");
                                    ShareDialogFacebook uloadImg = new ShareDialogFacebook();
                                    uloadImg.execute(shareData);
                                }
                            }

                            // Position 1 sends the short text plus an app link built from version,
                            // book, chapter and verse to one fixed package; when that app is
                            // missing, startActivity throws and the catch leaves the tap without
                            // effect.
                            if (item == 1) {
                                Intent whatsappIntent = new Intent();
                                whatsappIntent.setAction(Intent.ACTION_SEND);
                                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareDataShort + "\n https://app.example/app/" + versionId + "/" + bookCode + "/" + capitulo + "/" + versiculo);

                                whatsappIntent.setType("text/plain");
                                whatsappIntent.setPackage("com.whatsapp");
                                try {
                                    startActivity(whatsappIntent);
                                } catch (Exception e) {
                                }
                            }

                            // Position 2 opens the image share screen with the verse list string.
                            if (item == 2) {
                                Intent intent = new Intent(getActivity(), ShareImageActivity.class);
                                intent.putExtra("livrod", bookCode);
                                intent.putExtra("capd", capitulo);
                                intent.putExtra("verd", versiculo);
                                intent.putExtra("sver", shareDataVerses);
                                startActivity(intent);

                            }
                            // Position 3 sends the full text, including the app name, through the
                            // system chooser.
                            if (item == 3) {

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);
                                try {
                                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                                } catch (Exception e) {
                                }
                            }
                            // Every choice ends by clearing the selection. The cancel and dismiss
                            // listeners below also clear it; a repeat call finds no flags set and
                            // only resets the bars and buttons.
                            clearSelection();
                        }
                    })
                    .show();

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface arg0) {
                    clearSelection();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    clearSelection();
                }
            });
        } else {
            Bundle params = new Bundle();
            params.putString("item_id", bookCode + "_" + capitulo + "_" + versiculo);
            params.putString("content_type", "versiculomain");
            params.putString("versionsid", this.versionId);
            params.putString("method", "Image");

            Intent intent = new Intent(getActivity(), ShareImageActivity.class);
            intent.putExtra("livrod", bookCode);
            intent.putExtra("capd", capitulo);
            intent.putExtra("verd", versiculo);
            intent.putExtra("sver", shareDataVerses);
            startActivity(intent);


        }

    }

    /**
     * The background step only builds the share content and posts the dialog to the UI thread,
     * because dialogs must be shown from the main thread; the progress dialog closes in
     * onPostExecute.
     */
    class ShareDialogFacebook extends AsyncTask<String, String, String> {


        private ProgressDialog progressDialog;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainSplitFragment.this.getActivity());
            progressDialog.setMessage(getString(R.string.share_dialog));
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // Converts the zero-based first selected index to the verse number used in the link.
            int indexOfVerse = firstSelectedIndex + 1;
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse("https://app.example/app/" + versionId + "/" + bookCode + "/" + chapter + "/" + indexOfVerse))
                    .setQuote(args[0])
                    .build();

            getActivity().runOnUiThread(() -> MainSplitFragment.this.shareDialog.show(content));

            return "Done!";
        }

        /**
         * After completing background task Dismiss the progress dialog *
         **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one clipboard string from the selected verses. Example: verses 3 and 4 of chapter 1
     * give "<book name> 1:3. text 4. text - <app name>", because every row's text already starts
     * with its number.
     */
    private void copyVerses() {

        try {
            String texttocopy = "";
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {
                    // Selected rows are joined in verse order, each with a leading space that the
                    // final trim() removes from the first one.
                    texttocopy = texttocopy + " " + verseViews[i].getText().toString().trim();
                    if (versionId.contentEquals("niv")) {
                        if (verseNoteCounts[i] > 0) {
                            String texttocopyReplace = texttocopy;
                            // For NIV rows with notes, the text between braces is removed, then
                            // the empty braces, then double spaces. Example: "a {x} b" becomes "a
                            // {} b", then "a  b", then "a b". It runs on the whole string built so
                            // far.
                            texttocopyReplace = texttocopyReplace.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                            texttocopy = texttocopyReplace;
                        }
                    }
                }
            }
            String appname = getString(R.string.app_name);

            clipboard.setText(bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ":" + texttocopy.trim() + " - " + appname);

            // The snackbar is anchored to the fragment's root view; hideSelectionBar then hides
            // the bar and clears the flags.
            Snackbar.make(getView(), getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
            hideSelectionBar();
            clearSelection();
        } catch (Exception e) {
        }
    }

    /**
     * Collects the selected verses as text, remembers the first one's index for the link, and
     * passes both a short text without the app name and a full text with it to showShareDialog.
     */
    private void shareVerses(Boolean image) {
        try {
            String shareData = "";
            String shareDataVerses = "";
            int flag = 0;
            firstSelectedIndex = 0;
            String shareDataShort;
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {
                    int versePosition = i + 1;
                    shareData = shareData + " " + verseViews[i].getText().toString();

                    if (shareData.contentEquals("")) {
                        shareDataVerses = "" + versePosition;
                    } else {
                        shareDataVerses = shareDataVerses + ";" + versePosition;
                    }
                    // The same NIV brace removal as in copyVerses, applied to the text gathered so
                    // far.
                    if (versionId.contentEquals("niv")) {
                        if (verseNoteCounts[i] > 0) {
                            shareData = shareData.replaceAll("(?<=\\{).*?(?=\\})", "").replaceAll("\\{\\}", "").replaceAll("  ", " ");
                        }
                    }
                    // flag makes only the first selected index get stored.
                    if (flag == 0) {
                        firstSelectedIndex = i;
                        flag = 1;
                    }
                }
            }

            String verses = shareDataVerses;


            String appname = getString(R.string.app_name);
            // The kja version uses a fixed title instead of the app name resource.
            if (versionId.contentEquals("kja")) {
                appname = "Bíblia KJA Offline";
            }

            // The short form leaves out the app name; the second share option appends a link to it
            // instead.
            shareDataShort = bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ":" + shareData;
            shareData = bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ":" + shareData + " - " + appname;

            // The selection is hidden and cleared here, but every string is already built, so the
            // dialog is unaffected.
            hideSelectionBar();
            getActivity().invalidateOptionsMenu();
            showShareDialog(shareData, bookCode, chapter, firstSelectedIndex, verses, shareDataShort, image);
        } catch (Exception e) {
        }
    }


    /**
     * Runs from onStart. A "classw" extra opens the screen it names; otherwise livrow, capw and
     * verw set the reading position. Each extra is removed from the activity intent once read, so
     * a later onStart does not repeat it.
     */
    public void handleLaunchExtras() {

        try {
            Bundle extras = getActivity().getIntent().getExtras();
            if (extras != null) {
                Log.v("Split", extras.toString());
                String classForNotification = extras.getString("classw");
                if (classForNotification != null) {
                    getActivity().getIntent().removeExtra("classw");
                    // Menu type 1 navigates with the nav controller; any other value selects the
                    // item in the bottom navigation bar instead.
                    Integer menutype = prefs.getInt("escolheumenu", 1);

                    if (classForNotification.contentEquals("nivlivebuy")) {
                        startActivity(new Intent(getActivity(), NivLiveBuyActivity.class));
                    } else if (classForNotification.contentEquals("devocional")) {
                        startActivity(new Intent(getActivity(), DevocionaisActivity.class));
                    } else if (classForNotification.contentEquals("mapa")) {
                        startActivity(new Intent(getActivity(), MapaActivity.class));
                    } else if (classForNotification.contentEquals("plano")) {
                        if (menutype == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.plano_menu);
                        } else {
                            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.plano_menu);
                        }
                    } else if (classForNotification.contentEquals("newplano")) {
                        if (menutype == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.plano_menu);
                        } else {
                            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.plano_menu);
                        }
                    } else if (classForNotification.contentEquals("newplanoapo")) {
                        if (menutype == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.plano_menu);
                        } else {
                            BottomNavigationView navView = getActivity().findViewById(R.id.nav_view);
                            navView.setSelectedItemId(R.id.plano_menu);
                        }
                    } else if (classForNotification.contentEquals("lang")) {
                        startActivity(new Intent(getActivity(), LangNewActivity.class));
                    } else if (classForNotification.contentEquals("bookmark")) {
                        startActivity(new Intent(getActivity(), CardBookmark.class));
                    } else if (classForNotification.contentEquals("busca")) {
                        startActivity(new Intent(getActivity(), NewBuscaActivity.class));
                    } else if (classForNotification.contentEquals("dicionario")) {
                        startActivity(new Intent(getActivity(), DicionarioActivity.class));
                    } else if (classForNotification.contentEquals("notes")) {
                        startActivity(new Intent(getActivity(), CardNote.class));
                    } else if (classForNotification.contentEquals("land")) {
                        startActivity(new Intent(getActivity(), SubApostolicaActivity.class));
                    } else if (classForNotification.contentEquals("oracaoapostolica")) {
                        startActivity(new Intent(getActivity(), OracaoAPOActivity.class));
                    } else if (classForNotification.contentEquals("inbox")) {
                        startActivity(new Intent(getActivity(), InboxMainActivity.class));
                    } else if (classForNotification.contentEquals("webview")) {
                        // When the URL contains the fixed host string, the current activity
                        // finishes and its own intent is started again with the URL as data and
                        // without its three extras; any other URL opens through AppUtils.openLink.
                        String uurl = extras.getString("urlw");
                        String uurltitle = extras.getString("titlew");
                        if (uurl != null && getActivity() != null) {
                            if (uurl.contains("links.example")) {
                                Intent lastIntent = getActivity().getIntent();
                                lastIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                lastIntent.setData(Uri.parse(uurl));
                                getActivity().getIntent().removeExtra("classw");
                                getActivity().getIntent().removeExtra("urlw");
                                getActivity().getIntent().removeExtra("titlew");
                                getActivity().finish();
                                startActivity(lastIntent);
                            } else {
                                AppUtils.openLink(getActivity(), uurl, uurltitle);
                            }

                        }
                    } else if (classForNotification.contentEquals("games")) {
                        startActivity(new Intent(getActivity(), GameMainActivity.class));
                    } else if (classForNotification.contentEquals("profetizando")) {
                        Intent intentf = new Intent(getActivity(), ProfetizandoMainActivity.class);
                        intentf.putExtra("tipo", "profetizando");
                        startActivity(intentf);
                    } else if (classForNotification.contentEquals("talmidim")) {
                        startActivity(new Intent(getActivity(), TalmidimActivityAnimation.class));
                    } else if (classForNotification.contentEquals("miaf")) {
                        Intent intentf = new Intent(getActivity(), ProfetizandoMainActivity.class);
                        intentf.putExtra("tipo", "miaf");
                        startActivity(intentf);
                    } else if (classForNotification.contentEquals("lumo")) {
                        Intent intentf = new Intent(getActivity(), ProfetizandoMainActivity.class);
                        intentf.putExtra("tipo", "lumo");
                        startActivity(intentf);
                    } else if (classForNotification.contentEquals("nmm")) {
                        Intent intentf = new Intent(getActivity(), ProfetizandoMainActivity.class);
                        intentf.putExtra("tipo", "tab_devocionais_nmn_1");
                        startActivity(intentf);
                    }

                } else {
                    Log.v("Split", extras.toString());
                    String livrod = extras.getString("livrow");
                    // Each part of the position is optional. A non-numeric capw or verw makes
                    // Integer.valueOf throw, and the outer catch skips the rest of the method.
                    if (livrod != null) {
                        bookCode = livrod;
                        getActivity().getIntent().removeExtra("livrow");
                    }
                    String capd = extras.getString("capw");
                    if (capd != null) {
                        chapter = Integer.valueOf(capd);
                        getActivity().getIntent().removeExtra("capw");
                    }
                    String verd = extras.getString("verw");
                    if (verd != null) {
                        Log.v("from: verw", extras.toString());
                        verse = Integer.valueOf(verd);
                        Log.v("Split", verse.toString() + " -");
                        getActivity().getIntent().removeExtra("verw");

                        // The position is stored only when a verse was given.
                        // BackupManager.dataChanged asks the system to schedule a backup of the
                        // changed preferences.
                        prefsEditor.putInt("ver", verse);
                        prefsEditor.putInt("cap", chapter);
                        prefsEditor.putString("livro", bookCode);
                        prefsEditor.commit();
                        backupManager.dataChanged();

                        // The commit comes before navigation, so the destination reads the new
                        // livro, cap and ver from the preferences.
                        NavHostFragment.findNavController(this).navigate(R.id.biblia_split);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Thin adapters with a View parameter so the selection bar buttons can bind them as click
     * lambdas.
     */
    private void shareCurrentVerses(View view) {
        shareVerses(false);
    }

    private void copyCurrentVerses(View view) {
        copyVerses();
    }

    private void bookmarkCurrentVerses(View view) {
        addBookmark();
    }

    private void editCurrentVerses(View view) {
        addNote();
    }

    private void shareImageCurrentVerses(View view) {
        shareVerses(true);
    }

    private void onClosePanel(View view) {
        hideSelectionBar();
    }

    /**
     * Dialog for renaming a marker, prefilled with its current name. An empty or blank name is not
     * saved; the dialog closes and a snackbar repeats the error text.
     */
    private void editMarkerName(String inputValue, String inputName, View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.editmarker));
        final LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.coresnewdialog, null);
        final EditText editText = (EditText) dialogLayout.findViewById(R.id.categoryEditText);
        alert.setView(dialogLayout);
        editText.setText(inputValue);
        alert.setPositiveButton(getString(R.string.save), (dialog, i) -> {
            Editable value = editText.getText();

            Boolean cancel = false;

            if (value.toString().trim().length() == 0) {
                editText.setError(getString(R.string.new_macador_color));
                cancel = true;
            }

            if (!cancel) {
                // A custom key is written only if its color code is in the stored "coresCustom"
                // set. Example: "namemarker_ff8800" is saved only when "ff8800" is in the set;
                // otherwise nothing changes.
                if (inputName.contains("namemarker_")) {
                    Set<String> coresCustomSet = prefs.getStringSet("coresCustom", new HashSet<String>());
                    ArrayList<String> coresCustomArray = new ArrayList<>(coresCustomSet);
                    for (int item = 0; item < coresCustomArray.size(); item++) {
                        if (inputName.contentEquals("namemarker_" + coresCustomArray.get(item))) {
                            prefsEditor.putString("namemarker_" + coresCustomArray.get(item), value.toString());
                        }
                    }
                } else {
                    // Built-in keys such as "MarkerAzul" are written directly.
                    prefsEditor.putString(inputName, value.toString());
                }
                prefsEditor.commit();
                dialog.dismiss();
            } else {
                Snackbar.make(getView(), getString(R.string.new_macador_color), Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton(getString(android.R.string.cancel), (dialog, i) -> dialog.cancel());
        alert.show();
    }

    /**
     * Callback from CoreListAdapter's color bar; it returns Unit because the adapter takes a
     * Kotlin function. It paints and stores the chosen marker for every selected verse and
     * remembers the marker's key and name for the snackbar.
     */
    private Unit applyColorMarker(ColorButton item, Integer position) {
        try {
            Boolean notConfigMarker = false;
            ArrayList<String> versiculosAdd = new ArrayList<String>();
            ArrayList<String> textoAdd = new ArrayList<String>();
            int counter = 0;
            String markerName = "";
            String text = "";
            for (int i = 0; i < verseCount; i++) {
                if (selectedVerses[i] == 1) {

                    // The seven built-in names store their label under "Marker<Name>", with the
                    // string resource as the default label.
                    if (item.getNomeCor().contentEquals("amarelo")) {
                        setVerseColor("amarelo", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerAmarelo", getString(R.string.amarelo));
                        markerName = "MarkerAmarelo";
                    } else if (item.getNomeCor().contentEquals("azul")) {
                        setVerseColor("azul", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerAzul", getString(R.string.azul));
                        markerName = "MarkerAzul";
                    } else if (item.getNomeCor().contentEquals("verde")) {
                        setVerseColor("verde", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerVerde", getString(R.string.verde));
                        markerName = "MarkerVerde";
                    } else if (item.getNomeCor().contentEquals("vermelho")) {
                        setVerseColor("vermelho", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerVermelho", getString(R.string.vermelho));
                        markerName = "MarkerVermelho";

                    } else if (item.getNomeCor().contentEquals("laranja")) {
                        setVerseColor("laranja", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerLaranja", getString(R.string.laranja));
                        markerName = "MarkerLaranja";

                    } else if (item.getNomeCor().contentEquals("rosa")) {
                        setVerseColor("rosa", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerRosa", getString(R.string.rosa));
                        markerName = "MarkerRosa";

                    } else if (item.getNomeCor().contentEquals("roxo")) {
                        setVerseColor("roxo", i);
                        notConfigMarker = true;
                        text = prefs.getString("MarkerRoxo", getString(R.string.roxo));
                        markerName = "MarkerRoxo";
                    } else if (item.getNomeCor().contentEquals("more")) {
                        versiculosAdd.add(counter, String.valueOf(i + 1));
                        textoAdd.add(counter, verseViews[i].getText().toString());
                        counter = counter + 1;
                        notConfigMarker = false;
                    } else {
                        setVerseColor(item.getNomeCor(), i);
                        notConfigMarker = true;
                        text = prefs.getString("namemarker_" + item.getNomeCor(), item.getNomeCor());
                        markerName = "namemarker_" + item.getNomeCor();
                    }
                }
            }

            // CoresNew receives the selection flag array itself, plus the gathered numbers and
            // texts.
            if (item.getNomeCor().contentEquals("more")) {
                Log.v("versiculoArray", versiculosAdd.toArray(new String[0]).length + "");
                Intent intent = new Intent(getActivity(), CoresNew.class);
                intent.putExtra("radif", selectedVerses);
                intent.putExtra("livrod", bookCode);
                intent.putExtra("capd", chapter);
                intent.putExtra("versiculoArray", versiculosAdd.toArray(new String[0]));
                intent.putExtra("textoArray", textoAdd.toArray(new String[0]));
                startActivity(intent);
                notConfigMarker = false;
            }

            // Flags are zeroed before hideSelectionBar, so the following clearSelection finds
            // nothing selected and leaves the new colors painted by setVerseColor in place.
            for (int i = 0; i < verseCount; i++) {
                selectedVerses[i] = 0;
            }
            hideSelectionBar();
            clearSelection();
            backupManager.dataChanged();

            // The snackbar names the applied marker, and its action opens editMarkerName with the
            // marker's label and key.
            if (notConfigMarker) {
                final String markerText = text;
                final String markerKey = markerName;
                Snackbar mysnack = Snackbar.make(getView(), String.format(getString(R.string.snackmarkertext), text), Snackbar.LENGTH_LONG).setAction(getString(R.string.eanotacoes_editar), view -> editMarkerName(markerText, markerKey, view));
                mysnack.show();
            }

        } catch (Exception e) {

        }

        return Unit.INSTANCE;
    }

    /**
     * Paints entry in both columns and stores its marker. Example: book index 0, chapter 3, entry
     * 4 writes "cores_0_3_5". Putting null for "transparent" removes the key, so the row goes back
     * to unmarked.
     */
    private void setVerseColor(String colorMarker, Integer entry) {
        verseViews[entry].setBackgroundColor(AppUtils.getMarkerColor(colorMarker, getActivity()));
        verseViews[entry].setTextColor(AppUtils.getMarkerTextColor(colorMarker, getActivity(), theme));

        verseViewsCopy[entry].setBackgroundColor(AppUtils.getMarkerColor(colorMarker, getActivity()));
        verseViewsCopy[entry].setTextColor(AppUtils.getMarkerTextColor(colorMarker, getActivity(), theme));

        if (colorMarker.contentEquals("transparent")) {
            prefsEditor.putString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (entry + 1), null);
            prefsEditor.commit();
        } else {
            prefsEditor.putString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (entry + 1), colorMarker);
            prefsEditor.commit();
        }
    }

    /**
     * The large panel and the compact panel each have their own buttons; each pair of handlers
     * runs the same action on audioTimes.
     */
    private void onPlayClick(View view) {
        togglePlayback(audioTimes);
    }

    private void onSecondPlayClick(View view) {
        togglePlayback(audioTimes);
    }

    private void onRewindClick(View view) {
        skipBackward(audioTimes);
    }

    private void onSecondRewindClick(View view) {
        skipBackward(audioTimes);
    }

    private void onForwardClick(View view) {
        skipForward(audioTimes);
    }

    private void onSecondForwardClick(View view) {
        skipForward(audioTimes);
    }

    /**
     * Switches the open player to its compact form: the large controls, times and speed button are
     * hidden, and the compact buttons and the stop button are shown.
     */
    private void collapseAudioPanel(View view) {
        audioControls1.setVisibility(View.GONE);
        totalTimeText.setVisibility(View.GONE);
        speedButton.setVisibility(View.GONE);
        currentTimeText.setVisibility(View.GONE);

        closeAudioPanelButton.setVisibility(View.VISIBLE);
        backButtonVm.setVisibility(View.VISIBLE);
        playStopButtonVm.setVisibility(View.VISIBLE);
        forwardButtonVm.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the service first; hiding the panel and clearing the highlighted verse are wrapped in
     * a try so that a failure there does not stop playback from ending.
     */
    private void stopAudioPanel(View view) {
        audioService.stopPlayback();
        try {
            hideAudioControls();
            clearSelection();
        } catch (Exception e) {

        }
    }

    /**
     * Cycles the speed 1 → 1.25 → 1.5 → 0.75 → 0.9 → 1. The boxed value is unboxed and compared to
     * the same float literals, so exact equality holds; a stored value outside the five stays
     * unchanged.
     */
    private void onSpeedClick(View view) {
        if (playbackSpeed == 1f) {
            playbackSpeed = 1.25f;
        } else if (playbackSpeed == 0.75f) {
            playbackSpeed = 0.90f;
        } else if (playbackSpeed == 0.90f) {
            playbackSpeed = 1f;
        } else if (playbackSpeed == 1.25f) {
            playbackSpeed = 1.50f;
        } else if (playbackSpeed == 1.50f) {
            playbackSpeed = 0.75f;
        }

        // The new speed goes to the service and to "speed_tipo", which onCreateView reads back
        // into playbackSpeed.
        audioService.setPlaybackSpeed(playbackSpeed);
        prefsEditor.putFloat("speed_tipo", playbackSpeed);
        prefsEditor.commit();
        speedButton.setText(formatSpeed(playbackSpeed));
    }

    /**
     * Label for the speed button; an unknown value shows as "1.00x".
     */
    public String formatSpeed(Float playbackSpeed) {
        String speed = "1.00x";
        if (playbackSpeed == 1f) {
            speed = "1.00x";
        } else if (playbackSpeed == 0.75f) {
            speed = "0.75x";
        } else if (playbackSpeed == 0.90f) {
            speed = "0.90x";
        } else if (playbackSpeed == 1.25f) {
            speed = "1.25x";
        } else if (playbackSpeed == 1.50f) {
            speed = "1.50x";
        }
        return speed;
    }

    /**
     * Progress loop for playback. While playing and more than 0.3 s from the end it schedules
     * itself again after 500 ms. When playback is paused it stops. Near the end it moves to the
     * next chapter with audio on.
     */
    public void syncAudioProgress(String[] audioTimes) {

        try {

            // The position is taken once per call. The runnable first schedules the next tick and
            // then shows this earlier position, so the seek bar and clock trail by one tick.
            final int position = audioService.getCurrentPosition();
            double positionSegundos = position;
            positionSegundos = positionSegundos * 0.001;

            // Example: duration 120000 ms gives a limit of 119.7 s; at 119800 ms the position is
            // 119.8 s, which falls through to the chapter-end branch.
            if (positionSegundos < (audioService.getDuration() * 0.001) - 0.3) {

                if (this.audioService.isPlaying()) {
                    Runnable progress = new Runnable() {
                        @Override
                        public void run() {
                            syncAudioProgress(audioTimes);
                            audioSeekBar.setProgress(position);

                            // Minutes and remaining seconds as mm:ss. Example: 75000 ms gives 1
                            // minute and 75 − 60 = 15 seconds, so "01:15".
                            currentTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(position),
                                    TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position))));
                        }
                    };

                    if (audioTimes.length >= 1 && audioTimes[0] != "naotem") {
                        highlightVerse(audioTimes, position);
                    }

                    delayHandler.postDelayed(progress, 500);
                } else {
                    audioService.pausePlayback();
                    clearSelection();
                }
            } else {
                // A null activity means the fragment is detached; then nothing is paused or saved.
                if (getActivity() != null) {
                    audioService.pausePlayback();
                    audioService.stopPlayback();
                    clearSelection();

                    // The same next-chapter rules as goToNextChapter. Navigating with
                    // "audiodownload" true makes the next LoadVersesTask call playAudio(false), so
                    // playback carries on in the new chapter.
                    navState = 1;
                    prefsEditor.putInt("ver", 1);
                    if (chapterCount != null) {
                        if (chapter.intValue() == chapterCount.intValue()) {
                            if (bookIndex == 65) {
                                prefsEditor.putInt("cap", 1);
                                prefsEditor.putString("livro", "01O");
                                prefsEditor.commit();
                            } else {
                                prefsEditor.putString("livro", AppUtils.getBookCode(bookIndex + 1));
                                prefsEditor.putInt("cap", 1);
                                prefsEditor.commit();
                            }
                        } else {
                            prefsEditor.putInt("cap", chapter + 1);
                            prefsEditor.putString("livro", bookCode);
                            prefsEditor.commit();
                        }

                        backupManager.dataChanged();

                        Bundle args = new Bundle();
                        args.putBoolean("audiodownload", true);
                        MainSplitFragment main1 = new MainSplitFragment();
                        main1.setArguments(args);
                        NavHostFragment.findNavController(this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar_split, args);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores every selected row in both columns to its stored marker color and clears its flag.
     * An exception ends the loop; a null verseCount before loading already throws at the
     * comparison.
     */
    private void clearSelection() {

        int i = 0;
        while (true) {
            try {
                if (i >= verseCount) {
                    break;
                }
                if (selectedVerses[i] == 1) {
                    Log.v("Split", "Entrei 1 : " + i);
                    colorCode = prefs.getString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + (i + 1), "");
                    if (versionId.contentEquals("niv")) {
                        if (verseNoteCounts[i] > 0) {
                            // For NIV rows with notes the collapsed "{}" text comes back in both
                            // columns.
                            verseViews[i].setText(Html.fromHtml(boldNotes[i]));

                            verseViewsCopy[i].setText(Html.fromHtml(boldNotes[i]));
                        }
                    }
                    verseViews[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                    verseViews[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));
                    verseViewsCopy[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                    verseViewsCopy[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));

                    selectedVerses[i] = 0;
                }
            } catch (Exception e) {
                break;
            }
            i++;
        }

        try {
            // The navigation buttons return only when neither the color bar nor the audio player
            // is showing.
            if (colorsBar.getVisibility() == View.VISIBLE) {
                colorsBar.setVisibility(View.GONE);
            }
            if (colorsBar.getVisibility() == View.GONE && audioPlayerLayout.getVisibility() == View.GONE) {
                if (previousFab.getVisibility() == View.GONE) {
                    previousFab.show();
                    previousFab.setClickable(true);
                }
                if (nextFab.getVisibility() == View.GONE) {
                    nextFab.show();
                    nextFab.setClickable(true);
                }
                // In landscape the close-split button grows back if a selection had hidden it.
                if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && closeSplitFab.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_shrink);
                    closeSplitFab.startAnimation(animation);
                    closeSplitFab.setVisibility(View.VISIBLE);
                    closeSplitFab.setClickable(true);
                }
            }

            // Rebuilds the options menu to match the cleared selection.
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {

        }
    }

    /**
     * Shows the color and action bar and hides the chapter buttons, which stop taking clicks while
     * hidden.
     */
    private void showSelectionBar() {
        if (colorsBar.getVisibility() == View.GONE) {
            colorsBar.setVisibility(View.VISIBLE);
        }
        if (previousFab.getVisibility() == View.VISIBLE) {
            previousFab.hide();
            previousFab.setClickable(false);
        }
        if (nextFab.getVisibility() == View.VISIBLE) {
            nextFab.hide();
            nextFab.setClickable(false);
        }
    }

    /**
     * Unlike clearSelection, this brings the chapter buttons back without checking whether the
     * audio player is showing, and then clears the selection.
     */
    private void hideSelectionBar() {
        colorsBar.setVisibility(View.GONE);
        if (previousFab.getVisibility() == View.GONE) {
            previousFab.show();
            previousFab.setClickable(true);
        }
        if (nextFab.getVisibility() == View.GONE) {
            nextFab.show();
            nextFab.setClickable(true);
        }
        clearSelection();
    }

    /**
     * Opens the player in its large form and hides the three floating buttons while it is shown.
     */
    private void showAudioControls() {
        Log.v("Dev", "audioBIGAnimation");
        audioPlayerLayout.setVisibility(View.VISIBLE);
        audioControls1.setVisibility(View.VISIBLE);
        totalTimeText.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        backButtonVm.setVisibility(View.GONE);
        playStopButtonVm.setVisibility(View.GONE);
        forwardButtonVm.setVisibility(View.GONE);

        if (nextFab.getVisibility() == View.VISIBLE) {
            nextFab.hide();
        }
        if (previousFab.getVisibility() == View.VISIBLE) {
            previousFab.hide();
        }
        if (closeSplitFab.getVisibility() == View.VISIBLE) {
            closeSplitFab.hide();
        }
    }

    /**
     * Resets the controls to the large form for the next opening and brings the floating buttons
     * back.
     */
    private void hideAudioControls() {
        audioPlayerLayout.setVisibility(View.GONE);
        audioControls1.setVisibility(View.VISIBLE);
        totalTimeText.setVisibility(View.VISIBLE);
        speedButton.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        backButtonVm.setVisibility(View.GONE);
        playStopButtonVm.setVisibility(View.GONE);
        forwardButtonVm.setVisibility(View.GONE);

        if (nextFab.getVisibility() == View.GONE) {
            nextFab.show();
        }
        if (previousFab.getVisibility() == View.GONE) {
            previousFab.show();
        }
        if (closeSplitFab.getVisibility() == View.GONE) {
            closeSplitFab.show();
        }

    }

    /**
     * The hit rect is in the scroll content's coordinates, so it is compared with the window
     * scrollY to scrollY+height. Example: scrollY 400 and height 800 give 400..1200, so a view
     * starting at 1300 is not visible.
     */
    private boolean isViewVisible(View view, ScrollView v_parent) {
        Rect r = new Rect();
        view.getHitRect(r);

        Rect parentRect = new Rect(v_parent.getScrollX(), v_parent.getScrollY(), v_parent.getScrollX() + v_parent.getWidth(), v_parent.getScrollY() + v_parent.getHeight());
        Boolean result = false;
        Log.v("Media", r + " --- " + parentRect);
        if (Rect.intersects(parentRect, r)) {
            result = true;
        }
        return result;
    }

    /**
     * Finds the first boundary later than the current time and highlights that verse. Example:
     * times "5.2,11.0,17.4" at 7 s give i=1, the second verse. The scroll follows when the verse
     * two rows further down is out of view.
     */
    private void highlightVerse(String[] audioTimes, int position) {
        try {
            double positionSegundos = position;
            positionSegundos = positionSegundos * 0.001;

            ScrollView cp = rootView.findViewById(R.id.scrollView1);
            for (int i = 0; i < audioTimes.length; i++) {

                if (positionSegundos < Double.valueOf(audioTimes[i])) {
                    Log.v("Media", "Vou highlight versiculo: " + i);
                    if (i < audioTimes.length - 2 && verseViews[i].getVisibility() != View.GONE) {
                        if (isViewVisible(verseViews[i + 2], cp)) {
                            Log.v("Media", "Estou visivel");
                        } else {
                            cp.smoothScrollTo(0, verseViews[i].getTop());
                        }
                    }
                    // Clearing first returns the previously highlighted verse to its marker color;
                    // only the left column is grayed.
                    clearSelection();
                    selectedVerses[i] = 1;
                    verseViews[i].setBackgroundColor(Color.LTGRAY);
                    break;
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Jumps to the start of the previous verse. With times "5.2,11.0,17.4": at 15 s, i=2 and it
     * seeks to times[0], 5200 ms; at 7 s, i=1 and it seeks to 0; in the first verse nothing
     * happens. A "naotem" entry fails to parse and the catch ends the search.
     */
    private void skipBackward(String[] audioTimes) {

        int position = audioService.getCurrentPosition();
        double positionSegundos = position;
        positionSegundos = positionSegundos * 0.001;
        try {
            for (int i = 0; i < audioTimes.length; i++) {

                if (positionSegundos < Double.valueOf(audioTimes[i])) {
                    if (i >= 1) {
                        if (i == 1) {
                            audioService.seekTo(0);
                            break;
                        } else {
                            Double timeDouble;
                            i = i - 2;
                            timeDouble = Double.parseDouble(audioTimes[i]) * 1000;
                            int time = timeDouble.intValue();
                            audioService.seekTo(time);
                            break;
                        }

                    } else {
                        break;
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Jumps to the start of the next verse. With times "5.2,11.0,17.4", 7 s gives i=1 and a seek
     * to 11000 ms. In the last verse, or with a "naotem" entry, nothing happens.
     */
    private void skipForward(String[] audioTimes) {

        int position = audioService.getCurrentPosition();
        double positionSegundos = position;
        positionSegundos = positionSegundos * 0.001;
        try {
            for (int i = 0; i < audioTimes.length; i++) {
                if (!audioTimes[i].contentEquals("naotem") && positionSegundos < Double.valueOf(audioTimes[i])) {
                    if (i < audioTimes.length - 1) {
                        Double timeDouble;
                        timeDouble = Double.parseDouble(audioTimes[i]) * 1000;
                        int time = timeDouble.intValue();
                        audioService.seekTo(time);
                        break;
                    } else {
                        break;
                    }
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Pausing swaps the icon to play. Starting swaps it to pause and restarts the progress loop.
     * If the player is in a state where it cannot start, it is paused instead.
     */
    private void togglePlayback(String[] audioTimes) {
        audioService.getCurrentPosition();
        if (this.audioService.isPlaying()) {
            Log.v(" ENTREI ", " 2");
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            this.audioService.pausePlayback();
        } else {
            Log.v(" ENTREI ", " 1");
            playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
            try {
                audioService.startPlayback();
                syncAudioProgress(audioTimes);
            } catch (IllegalStateException e) {
                audioService.pausePlayback();
            }
        }

    }

    /**
     * Defaults to true; false only when the host activity's local class name contains the drawer
     * activity's name. onCreateOptionsMenu uses it to show the search item.
     */
    private Boolean isHomeScreen() {
        Boolean ishome = true;
        try {

            if (getActivity().getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                ishome = false;
            } else if (getActivity().getLocalClassName().contains("home.YourAppMainActivity")) {
                ishome = true;
            }
        } catch (Exception e) {

        }
        return ishome;
    }

    /**
     * Stores the next chapter and navigates. Example: chapter 5 of 5 in book index 3 stores
     * getBookCode(4) and chapter 1; book index 65 wraps to "01O". With chapterCount still null it
     * does nothing.
     */
    private void goToNextChapter() {
        navState = 1;
        prefsEditor.putInt("ver", 1);
        if (chapterCount != null) {
            // intValue() compares the numbers; == on two Integer objects would compare references.
            if (chapter.intValue() == chapterCount.intValue()) {
                if (bookIndex == 65) {
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.putString("livro", "01O");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", AppUtils.getBookCode(bookIndex + 1));
                    prefsEditor.putInt("cap", 1);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapter + 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }

            backupManager.dataChanged();
            try {
                NavHostFragment.findNavController(MainSplitFragment.this).navigate(R.id.action_biblia_menu_to_biblia_menu_avancar_split);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns split mode off in the preferences and navigates to the single-column destination.
     */
    private void closeSplit() {
        try {
            prefsEditor.putBoolean("split", false);
            prefsEditor.commit();
            backupManager.dataChanged();

            NavHostFragment.findNavController(MainSplitFragment.this).navigate(R.id.action_biblia_menu);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the previous chapter and navigates. From chapter 1 it goes to the last chapter of the
     * book before, whose count is bookChapterCount; at book index 0 it wraps to "66N" chapter 22.
     * With bookChapterCount null it does nothing.
     */
    private void goToPreviousChapter() {

        prefsEditor.putInt("ver", 1);
        navState = 1;
        if (bookChapterCount != null) {
            if (chapter == 1) {
                if (bookIndex == 0) {
                    prefsEditor.putInt("cap", 22);
                    prefsEditor.putString("livro", "66N");
                    prefsEditor.commit();
                } else {
                    prefsEditor.putString("livro", AppUtils.getBookCode(bookIndex - 1));
                    prefsEditor.putInt("cap", bookChapterCount);
                    prefsEditor.commit();
                }
            } else {
                prefsEditor.putInt("cap", chapter - 1);
                prefsEditor.putString("livro", bookCode);
                prefsEditor.commit();
            }

            backupManager.dataChanged();
            try {
                NavHostFragment.findNavController(MainSplitFragment.this).navigate(R.id.action_biblia_menu_to_biblia_menu_voltar_split);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The note key uses the number of the last selected verse, taken from the row text before the
     * first "-" or ".". Example: "3. In..." gives "3", and a "3-4." label gives "3".
     */
    private void addNote() {
        verseNumber = "";
        String versesSelectedTitle = "";
        for (int i = 0; i < verseCount; i++) {
            if (selectedVerses[i] == 1) {
                versesSelectedTitle = versesSelectedTitle + (i + 1);
                verseNumber = verseViews[i].getText().toString().split("-|\\.")[0];
            }
        }
        String shareData = bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ": " + versesSelectedTitle;
        String notesData = prefs.getString("anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseNumber, "");

        // The selection has already been read into locals, so clearing it does not change the
        // intent's extras.
        hideSelectionBar();

        clearSelection();

        Log.v("Dev Anot", bookCode + " - " + chapter + " - " + verseNumber + " - " + shareData + " - " + shareData + " - " + notesData);

        Intent intent = new Intent(getActivity(), AnotacoesNew.class);
        intent.putExtra("livrod", bookCode);
        intent.putExtra("capd", chapter);
        intent.putExtra("verd", verseNumber);
        intent.putExtra("shareText", shareData);
        intent.putExtra("shareText1", shareData);
        intent.putExtra("shareText3", notesData);
        startActivity(intent);
    }

    /**
     * Uses request code 0, which onRequestPermissionsResult matches. When a rationale is due, the
     * request waits for the indefinite snackbar's button.
     */
    private void requestStoragePermission() {
        Log.i("Split", "STORAGE permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Show an explanation with a button that triggers the request.
            Log.i("Split", "Displaying Storage permission rationale to provide additional context.");
            Snackbar.make(getView(), R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            } catch (Exception e) {

                            }
                        }
                    })
                    .show();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Runs on every touch event of the bar while playing; the touch listener returns false, so the
     * SeekBar still handles the drag itself.
     */
    private void onSeekBarTouch(View v) {
        if (this.audioService.isPlaying()) {
            SeekBar seekBar = (SeekBar) v;
            this.audioService.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Polls once a second until the service reports playing, then shows the player. retryCount
     * counts from 0 while it is 10 or less, so after at most 11 polls the player is shown anyway.
     */
    public void waitForAudioThenShow(String audioUrl0) {
        Log.v("Media", "Inicei o Progresas: " + this.audioService.isPlaying());
        if (!audioService.isPlaying() && retryCount <= 10) {
            Runnable tryAgainRunnable = new Runnable() {
                @Override
                public void run() {
                    waitForAudioThenShow(audioUrl0);
                }
            };
            retryCount = retryCount + 1;
            delayHandler.postDelayed(tryAgainRunnable, 1000);
        } else {
            retryCount = 0;
            showAudioPlayer(audioUrl0);
        }
    }

    /**
     * Downloads the chapter mp3 into "<external
     * files>/<package>/<version>/mp3/<book>_<chapter>.mp3" and tries to play it when done. The
     * dialog shows percent progress, and cancelling it only closes it.
     */
    class DownloadAudioTask extends AsyncTask<String, String, String> {


        private ProgressDialog progressDialog;
        private boolean tooShort = false;
        private int lastProgress = 0;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MainSplitFragment.this.getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressDialog.setMessage(getString(R.string.download));
            lastProgress = 0;
            if (progressDialog != null) {
                progressDialog.show();
            }

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }

            });
        }

        @Override
        protected String doInBackground(String... audfile) {
            int count;
            try {
                URL url = new URL(audfile[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // Content-Length is -1 when the server does not send it, so such a response also
                // fails the 1000-byte check and nothing is saved.
                int lenghtOfFile = conexion.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);


                if (lenghtOfFile >= 1000) {
                    Log.v("ANDRO_ASYNC", "Entrei no if " + lenghtOfFile);
                    InputStream input = new BufferedInputStream(url.openStream());

                    // mkdirs creates any missing parent folders and does nothing when they already
                    // exist.
                    File dirs = new File(MainSplitFragment.this.getActivity().getExternalFilesDir(null).getPath() + "/" + MainSplitFragment.this.getActivity().getPackageName() + "/" + versionId + "/mp3/");
                    dirs.mkdirs();

                    String mp3Path = MainSplitFragment.this.getActivity().getExternalFilesDir(null).getPath() + "/" + MainSplitFragment.this.getActivity().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3";
                    OutputStream output = new FileOutputStream(mp3Path + ".tmp");

                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        int current = (int) ((total * 100) / lenghtOfFile);

                        publishProgress("" + current);
                        output.write(data, 0, count);

                    }

                    output.flush();

                    // closing streams
                    output.close();
                    input.close();
                    // Only a whole download takes the chapter's name; a cut one stays a .tmp file.
                    if (total == lenghtOfFile) new File(mp3Path + ".tmp").renameTo(new File(mp3Path));
                    return null;
                }
                tooShort = true;


            } catch (Exception e) {
            }
            return null;

        }

        @Override
        protected void onCancelled(String fileSize) {

            Log.d("ANDRO_ASYNC", "Lenght of file Canceled: " + fileSize);
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPostExecute(String fileSize) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            playLocalAudio();


        }

        @Override
        protected void onProgressUpdate(String... progress) {

            Log.d("ANDRO_ASYNC", progress[0]);
            // setting progress percentage
            try {
                // Parses the percent string from doInBackground; the catch covers a dialog that is
                // already gone.
                progressDialog.setProgress(Integer.parseInt(progress[0]));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the service with a path relative to the external files folder, the title, the book
     * and chapter under the keys "01O" and "1", and the speed. Then it reads the file's album tag
     * and waits for playback before showing the player.
     */
    private void playLocalAudio() {

        try {
            File externalFilesDir = getActivity().getExternalFilesDir(null);
            File dirs = new File(externalFilesDir, "/" + getActivity().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3");

            if (dirs.exists()) {
                Intent playIntent = new Intent(appContext, AudioPlaybackService.class);
                String audioUrl = "/" + getActivity().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3";
                String audioTitle = bookNames[AppUtils.getBookIndex(bookCode)] + " - " + chapter;
                playIntent.putExtra("audio_url", audioUrl);
                playIntent.putExtra("title_url", audioTitle);
                playIntent.putExtra("01O", bookCode);
                playIntent.putExtra("1", chapter);
                playIntent.putExtra("speed", playbackSpeed);
                playIntent.setAction("action_play");
                getActivity().startService(playIntent);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                Uri uri = Uri.fromFile(dirs);
                mediaMetadataRetriever.setDataSource(getActivity(), uri);
                // The album tag carries the verse timestamps of the chapter.
                waitForAudioThenShow(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));

            } else {
                Log.v("AN", "Entrei no else");
                // appContext is the activity saved in onCreateView, so the dialog has a window to
                // attach to.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setMessage(getString(R.string.audio_error))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * The URL is the base host plus version, a fixed "16" segment and "<book>_<chapter>.mp3". A
     * non-empty "hostaudio" remote config value replaces the base in the field, so it also applies
     * to later downloads.
     */
    private void downloadAudio(String version, String verses) {

        if (isNetworkAvailable()) {

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            if (!(mFirebaseRemoteConfig.getString("hostaudio").isEmpty())) {
                this.audioBaseUrl = mFirebaseRemoteConfig.getString("hostaudio");
            }
            String url = audioBaseUrl + versionId + "/16/" + bookCode + "_" + chapter + ".mp3";
            DownloadAudioTask downloadTask = new DownloadAudioTask();
            downloadTask.execute(url);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setMessage(getString(R.string.isdownload))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }
    }

    /**
     * Loads the right column from the second database for the same book and chapter, after
     * LoadVersesTask has built the left column.
     */
    class LoadSecondaryVersesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                notesDb = new SecondDbHelper(appContext);

                try {
                    notesDb.ensureDatabase();
                } catch (IOException mIOException) {
                    // Error is not an Exception, so it passes through the outer catch and out of
                    // doInBackground.
                    throw new Error("Unable to create database");
                }

                try {
                    notesDb.openDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }

                try {
                    SQLiteDatabase db = notesDb.getWritableDatabase();
                    String[] chapterArgs = new String[]{String.valueOf(bookCode), String.valueOf(chapter)};

                    // These two versions also read the "rver" column (index 4), which supplies the
                    // verse label shown.
                    if (splitVersionCode.contentEquals("ntlh") || splitVersionCode.contentEquals("msgpt")) {
                        chapterCursor = db.query("bible", new String[]{"livro",
                                        "capitulo", "versiculo", "texto", "rver"}, "livro = ? and capitulo = ?", chapterArgs, null,
                                null, null);
                    } else {
                        chapterCursor = db.query("bible", new String[]{"livro",
                                        "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ?", chapterArgs, null,
                                null, null);
                    }

                    final Cursor bookChapterCountq = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo",
                                    "texto"}, "livro = ? group by capitulo",
                            new String[]{bookIndex > 0 ? AppUtils.getBookCode(bookIndex - 1) : ""}, null, null, null);
                    bookChapterCount = bookChapterCountq.getCount();

                    final Cursor chapterCountq = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo",
                                    "texto"}, "livro = ? group by capitulo",
                            new String[]{String.valueOf(bookCode)}, null, null, null);
                    chapterCount = chapterCountq.getCount();
                    bookChapterCountq.close();
                    chapterCountq.close();
                } catch (Exception e) {

                }

                // Example: a saved verse 14 in a 10-verse chapter resets to 1.
                if (verse < 1 || verse > chapterCursor.getCount()) {
                    verse = 1;
                }

                // Apart from verseViewsCopy, these arrays replace the ones the primary task
                // allocated. From here on they are sized by the secondary chapter's verse count;
                // the note counts and collapsed note texts keep the primary's entries.
                verseViewsCopy = new TextView[chapterCursor.getCount()];
                noteViews = new TextView[chapterCursor.getCount()];
                extraViews = new TextView[chapterCursor.getCount()];
                spareViews = new TextView[chapterCursor.getCount()];
                boldVerses = new String[chapterCursor.getCount()];
                boldNotes = Arrays.copyOf(boldNotes, chapterCursor.getCount());
                verseNoteCounts = Arrays.copyOf(verseNoteCounts, chapterCursor.getCount());
                selectedVerses = new int[chapterCursor.getCount()];

                if (versionId.contentEquals("acf") || versionId.contentEquals("portuguese") || versionId.contentEquals("kja") || versionId.contentEquals("ptrecebida") || versionId.contentEquals("ptantiga") || versionId.contains("sqlite") || versionId.contains("apostolica") || versionId.contains("arc") || versionId.contentEquals("ntlh") || versionId.contentEquals("nvt")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "3");
                }
                if (versionId.contentEquals("niv")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "4");
                }
                if (versionId.contentEquals("nvipt")) {
                    Log.v("Split", "ZAPA: " + versionId);
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "5");
                }
                if (versionId.contentEquals("nvies")) {
                    Log.v("Split", "ZAPA: " + versionId);
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "6");
                }
                if (versionId.contentEquals("arc")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "7");
                }
                if (versionId.contentEquals("ntlh")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "8");
                }
                if (versionId.contentEquals("nvt")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "9");
                }

            } catch (Exception e) {

            }
            return "Done!";
        }

        @Override
        protected void onPostExecute(String file_url) {

            // The side padding is 12 dp in pixels, rounded. Example: density 2.0 gives 24.5,
            // stored as 24.
            super.onPostExecute(file_url);
            try {

                int padding_in_dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
                // Replaces the left column's count, so selection loops now run over the right
                // chapter's rows.
                verseCount = chapterCursor.getCount();

                if (splitVersionCode.contentEquals("niv")) {
                    for (int i = 0; i < chapterCursor.getCount(); i++) {
                        chapterCursor.moveToPosition(i);
                        // Counts "<n>" markers; the -1 limit keeps trailing empty parts. Example:
                        // "a<n>x</n>b<n>y</n>" splits into 3 parts, so 2 notes.
                        Integer amountN = chapterCursor.getString(3).split("<n>", -1).length - 1;
                        verseNoteCounts[i] = amountN;
                    }
                }

                // An empty chapter gets one message row, chosen by whether the book index is 38 or
                // lower.
                if (chapterCursor.getCount() == 0) {
                    verseViewsCopy = new TextView[1];

                    verseViewsCopy[0] = new TextView(appContext);
                    String bibleNoText = "";
                    if (AppUtils.getBookIndex(bookCode) <= 38) {
                        bibleNoText = getString(R.string.biblent);
                    } else {
                        bibleNoText = getString(R.string.biblevt);
                    }

                    verseViewsCopy[0].setText(Html.fromHtml(bibleNoText));
                    verseViewsCopy[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    verseViewsCopy[0].setTextSize(fontSize);
                    verseViewsCopy[0].setTypeface(typefaces[fontType]);
                    verseViewsCopy[0].setTextColor(AppUtils.getTextColor(getActivity(), theme));
                    verseViewsCopy[0].isFocusable();
                    if (chapterCursor.getCount() - 1 == 0) {
                        verseViewsCopy[0].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    } else {
                        verseViewsCopy[0].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    }
                    verseViewsCopy[0].setId(0);
                    rightColumn.addView(verseViewsCopy[0]);

                }
                for (int i = 0; i < chapterCursor.getCount(); i++) {
                    chapterCursor.moveToPosition(i);
                    verseViewsCopy[i] = new TextView(appContext);


                    if (splitVersionCode.contentEquals("niv")) {
                        Log.v("Split", verseNoteCounts[i] + " ");
                        if (verseNoteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + verseNoteCounts[i]);

                            // With notes, each note's text becomes a bold "{}", and the same text
                            // is kept in boldNotes so clearSelection can restore it.
                            verseViewsCopy[i].setText(Html.fromHtml("<b>" + chapterCursor.getString(2) + ".</b> " + chapterCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));


                            boldVerses[i] = "<b>" + chapterCursor.getString(2) + ".</b> " + chapterCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");

                            boldNotes[i] = "<b>" + chapterCursor.getString(2) + ".</b> " + chapterCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            verseViewsCopy[i].setText(Html.fromHtml("<b>" + chapterCursor.getString(2) + ".</b> " + chapterCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }

                    } else {
                        String verse_n = chapterCursor.getString(2);
                        if (splitVersionCode.contentEquals("ntlh") || splitVersionCode.contentEquals("msgpt")) {
                            verse_n = chapterCursor.getString(4);
                        }
                        // Common row text: bold verse label, the replacement character swapped for
                        // "à", "{~}" removed, and note bodies removed.
                        String data = "<b>" + verse_n + ".</b> " + chapterCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
                        // Spans marked with <J> get a dark red font color when "jesus_red" is on,
                        // which is its default.
                        if (jesusRed) {
                            data = data.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }
                        if (splitVersionCode.contentEquals("ntlh") || splitVersionCode.contentEquals("msgpt")) {
                            // Line breaks in these versions become <br /> so Html.fromHtml keeps
                            // them.
                            verseViewsCopy[i].setText(Html.fromHtml(data.replace("\n", "<br />")));
                            Log.v("Split", "Tamanho: " + chapterCursor.getString(3).length());
                            if (chapterCursor.getString(3).length() == 0) {
                                verseViewsCopy[i].setVisibility(View.VISIBLE);
                            }
                        } else {
                            verseViewsCopy[i].setText(Html.fromHtml(data));
                        }


                    }

                    verseViewsCopy[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

                    if (Build.VERSION.SDK_INT >= 18) {
                        verseViewsCopy[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViewsCopy[i].setTextSize(fontSize);
                    verseViewsCopy[i].setTypeface(typefaces[fontType]);
                    verseViewsCopy[i].setTextColor(AppUtils.getTextColor(getActivity(), theme));


                    verseViewsCopy[i].isFocusable();

                    verseViewsCopy[i].setOnClickListener(verseClick);
                    if (i == chapterCursor.getCount() - 1) {
                        verseViewsCopy[i].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    } else {
                        verseViewsCopy[i].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    }

                    // The id equals the index, matching the left row with the same number for
                    // verseClick.
                    verseViewsCopy[i].setId(i);
                    // The marker key takes the verse label from column 2, so a stored marker is
                    // looked up by verse number, not by row index.
                    colorCode = prefs.getString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + chapterCursor.getString(2), "");
                    verseViewsCopy[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                    verseViewsCopy[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));
                    rightColumn.addView(verseViewsCopy[i]);


                    noteText = prefs.getString("anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + chapterCursor.getString(2), "");
                    verseLabel = chapterCursor.getString(2);

                    if (noteText != "") {
                        // A tappable label row goes under the verse; its id is the verse index,
                        // which noteClick turns back into the verse number.
                        noteViews[i] = new TextView(appContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));
                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(fontSize);

                        noteViews[i].setTextColor(AppUtils.getThemeColor(appContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                        noteViews[i].setOnClickListener(noteClick);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(padding_in_dp, 0, padding_in_dp, 0);
                        rightColumn.addView(noteViews[i]);
                    }

                    // The last row gets extra height: 1350 px on the right, and 750 px on the left
                    // when the left chapter ends on the same index.
                    if (i == chapterCursor.getCount() - 1) {
                        if (i == verseCursor.getCount() - 1) {
                            ViewGroup.LayoutParams paramsEnd = verseViews[i].getLayoutParams();
                            paramsEnd.height = verseViews[i].getHeight() + 750;
                            verseViews[i].setLayoutParams(paramsEnd);
                        }
                        ViewGroup.LayoutParams paramsEnd = verseViewsCopy[i].getLayoutParams();
                        paramsEnd.height = verseViewsCopy[i].getHeight() + 1350;
                        verseViewsCopy[i].setLayoutParams(paramsEnd);
                    }

                    FragmentActivity activity = getActivity();
                    CharSequence copyText = verseViewsCopy[i].getText();
                    float textSize = fontSize;
                    // Measures the right row's text at columnWidth offscreen and compares it with
                    // the left row's actual height.
                    int radif = measureTextHeight(activity, copyText, textSize, columnWidth, typefaces[fontType]);

                    Log.v("Split", ((i + 1) + " - Radi: " + verseViews[i].getHeight() + " - Radi2: " + radif));

                    // Both columns take the height of the taller verse so they stay aligned.
                    if (radif >= verseViews[i].getHeight()) {
                        ViewGroup.LayoutParams params = verseViews[i].getLayoutParams();
                        params.height = radif;
                        verseViews[i].setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = verseViewsCopy[i].getLayoutParams();
                        params.height = verseViews[i].getHeight();
                        verseViewsCopy[i].setLayoutParams(params);
                    }
                }


                Log.v("Tempo", "onCreateView 1 FIM VERSE");
                if (chapter == null) {
                    chapter = 1;
                }

                // Closing the cursor here, after the loop, keeps its rows readable for the whole
                // layout pass.
                chapterCursor.close();
            } catch (Exception e) {

            }

        }

    }

    /**
     * Loads the left column from the main database, then starts the secondary loader and, when
     * asked by the arguments, audio playback.
     */
    class LoadVersesTask extends AsyncTask<Void, Void, String> {

        /**
         * Flips the chapter's read flag, recounts the read chapters of the book and stores the
         * count under "readtotal_<book>". Example: a 3-chapter book with chapters 1 and 3 read
         * stores 2. Marking as read also opens the check screen.
         */
        private void onReadToggle(int position, View view) {
            if (chapterRead) {
                chapterRead = false;
                prefsEditor.putBoolean(readKey, false);
                // The button shows the action that is still open: progress_lido while unread,
                // progress_naolido after marking.
                progressButtons[position].setText(getString(R.string.progress_lido));
            } else {
                chapterRead = true;
                prefsEditor.putBoolean(readKey, true);
                progressButtons[position].setText(getString(R.string.progress_naolido));
            }
            prefsEditor.commit();
            int countAll = 0;
            for (int i = 1; i <= AppUtils.getChapterCount(bookCode); i++) {
                if (prefs.getBoolean("read_" + bookCode + "_" + i, false)) {
                    countAll = countAll + 1;
                }
            }

            String countKey = "readtotal_" + bookCode;

            prefsEditor.putInt(countKey, countAll);
            prefsEditor.commit();
            if (chapterRead) {
                Intent intent = new Intent(getActivity(), CheckViewActivity.class);
                intent.putExtra("livro", bookNames[AppUtils.getBookIndex(bookCode)]);
                intent.putExtra("cap", chapter);
                intent.putExtra("readtotal", countAll);
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is hidden again at the end of onPostExecute.
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... arg0) {

            try {
                Log.v("Tempo", "onCreateView 1 Antes DB");
                bibleDb = new BibleDbHelper(appContext);

                try {
                    bibleDb.ensureDatabase();
                } catch (IOException mIOException) {
                    throw new Error("Unable to create database");
                }

                try {
                    bibleDb.openDatabase();
                } catch (SQLException mSQLException) {
                    throw mSQLException;
                }

                // The version is read again here, off the main thread, before it picks the query
                // columns.
                versionId = prefs.getString("versaob", getString(R.string.versaob));

                Log.v("Split", "lingua: " + versionId);
                try {
                    SQLiteDatabase db = bibleDb.getWritableDatabase();
                    String[] chapterArgs = new String[]{String.valueOf(bookCode), String.valueOf(chapter)};

                    // "order by versiculo" sits inside the selection string, so rows come back in
                    // verse order.
                    if (versionId.contentEquals("ntlh") || versionId.contentEquals("msgpt")) {
                        verseCursor = db.query("bible", new String[]{"livro",
                                        "capitulo", "versiculo", "texto", "rver"}, "livro = ? and capitulo = ? order by versiculo", chapterArgs, null,
                                null, null);
                    } else {
                        verseCursor = db.query("bible", new String[]{"livro",
                                        "capitulo", "versiculo", "texto"}, "livro = ? and capitulo = ? order by versiculo", chapterArgs, null,
                                null, null);
                    }

                    final Cursor bookChapterCountq = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo",
                                    "texto"}, "livro = ? group by capitulo",
                            new String[]{bookIndex > 0 ? AppUtils.getBookCode(bookIndex - 1) : ""}, null, null, null);
                    bookChapterCount = bookChapterCountq.getCount();

                    final Cursor chapterCountq = db.query("bible",
                            new String[]{"livro", "capitulo", "versiculo",
                                    "texto"}, "livro = ? group by capitulo",
                            new String[]{String.valueOf(bookCode)}, null, null, null);
                    chapterCount = chapterCountq.getCount();
                    bookChapterCountq.close();
                    chapterCountq.close();
                } catch (SQLException mSQLException) {
                    try {
                        bibleDb.prepareDatabase();
                    } catch (IOException mIOException) {
                        throw new Error("Unable to create database");
                    }
                    throw mSQLException;
                }
                if (verse < 1 || verse > verseCursor.getCount()) {
                    verse = 1;
                }

                // Fresh arrays sized by the chapter's verse count; this also resets every
                // selection flag to 0.
                verseViews = new TextView[verseCursor.getCount()];
                noteViews = new TextView[verseCursor.getCount()];
                extraViews = new TextView[verseCursor.getCount()];
                progressButtons = new Button[verseCursor.getCount()];
                spareViews = new TextView[verseCursor.getCount()];
                boldVerses = new String[verseCursor.getCount()];
                boldNotes = new String[verseCursor.getCount()];
                verseNoteCounts = new Integer[verseCursor.getCount()];
                selectedVerses = new int[verseCursor.getCount()];

                if (versionId.contentEquals("acf") || versionId.contentEquals("portuguese") || versionId.contentEquals("kja") || versionId.contentEquals("ptrecebida") || versionId.contentEquals("ptantiga") || versionId.contains("sqlite") || versionId.contains("apostolica") || versionId.contains("arc") || versionId.contentEquals("ntlh") || versionId.contentEquals("nvt")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "3");
                }
                if (versionId.contentEquals("niv")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "4");
                }
                if (versionId.contentEquals("nvipt")) {
                    Log.v("Split", "ZAPA: " + versionId);
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "5");
                }
                if (versionId.contentEquals("nvies")) {
                    Log.v("Split", "ZAPA: " + versionId);
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "6");
                }
                if (versionId.contentEquals("arc")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "7");
                }
                if (versionId.contentEquals("ntlh")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "8");
                }
                if (versionId.contentEquals("nvt")) {
                    crossRefs = AssetLineReader.readMatchingLines(appContext,
                            bookCode + "@" + chapter + "@", "9");
                }

            } catch (Exception e) {
            }
            return "Done!";
        }

        @Override
        protected void onPostExecute(String file_url) {

            super.onPostExecute(file_url);
            try {
                int padding_in_dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);

                verseCount = verseCursor.getCount();

                if (versionId.contentEquals("niv")) {
                    for (int i = 0; i < verseCursor.getCount(); i++) {
                        verseCursor.moveToPosition(i);
                        Log.v("BANCO: ", verseCursor.getString(3));
                        Integer amountN = verseCursor.getString(3).split("<n>", -1).length - 1;
                        verseNoteCounts[i] = amountN;
                    }
                }

                // An empty chapter gets one message row, chosen by whether the book index is 38 or
                // lower.
                if (verseCursor.getCount() == 0) {
                    verseViews = new TextView[1];

                    verseViews[0] = new TextView(appContext);
                    String bibleNoText = "";
                    if (AppUtils.getBookIndex(bookCode) <= 38) {
                        bibleNoText = getString(R.string.biblent);
                    } else {
                        bibleNoText = getString(R.string.biblevt);
                    }

                    verseViews[0].setText(Html.fromHtml(bibleNoText));
                    verseViews[0].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    verseViews[0].setTextSize(fontSize);
                    verseViews[0].setTypeface(typefaces[fontType]);
                    verseViews[0].setTextColor(AppUtils.getTextColor(getActivity(), theme));
                    verseViews[0].isFocusable();
                    if (verseCursor.getCount() - 1 == 0) {
                        verseViews[0].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    } else {
                        verseViews[0].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    }
                    verseViews[0].setId(0);
                    leftColumn.addView(verseViews[0]);

                }
                for (int i = 0; i < verseCursor.getCount(); i++) {
                    verseCursor.moveToPosition(i);
                    verseViews[i] = new TextView(appContext);
                    // The same NIV formatting as the right column: notes become bold "{}", and
                    // boldNotes keeps that text for clearSelection.
                    if (versionId.contentEquals("niv")) {
                        if (verseNoteCounts[i] > 0) {
                            Log.v("BANCO: 1", "" + verseNoteCounts[i]);

                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>")));

                            boldVerses[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("<n>", "<b>{ ").replaceAll("</n>", " }</b>");

                            boldNotes[i] = "<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "<b>{}</b>");
                        } else {
                            verseViews[i].setText(Html.fromHtml("<b>" + verseCursor.getString(2) + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "")));
                        }

                    } else {
                        String verse_n = verseCursor.getString(2);
                        if (versionId.contentEquals("ntlh") || versionId.contentEquals("msgpt")) {
                            verse_n = verseCursor.getString(4);
                        }
                        // Row text: bold verse label, the replacement character swapped for "à",
                        // "{~}" removed, and note bodies removed.
                        String data = "<b>" + verse_n + ".</b> " + verseCursor.getString(3).replace("\ufffd", "\u00e0").replace("{~}", "").replaceAll("(?<=<n>).*?(?=</n>)", "");
                        if (jesusRed) {
                            data = data.replace("<J>", "<font color=\"#901f32\">").replace("</J>", "</font>");
                        }
                        if (versionId.contentEquals("ntlh") || versionId.contentEquals("msgpt")) {
                            verseViews[i].setText(Html.fromHtml(data.replace("\n", "<br />")));
                            Log.v("Split", "Tamanho: " + verseCursor.getString(3).length());
                            if (verseCursor.getString(3).length() == 0) {
                                verseViews[i].setVisibility(View.VISIBLE);
                            }
                        } else {
                            verseViews[i].setText(Html.fromHtml(data));
                        }


                    }


                    verseViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                    if (Build.VERSION.SDK_INT >= 18) {
                        verseViews[i].setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                    }
                    verseViews[i].setTextSize(fontSize);
                    verseViews[i].setTypeface(typefaces[fontType]);
                    verseViews[i].setTextColor(AppUtils.getTextColor(getActivity(), theme));
                    verseViews[i].isFocusable();

                    verseViews[i].setOnClickListener(verseClick);
                    if (i == verseCursor.getCount() - 1) {
                        verseViews[i].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    } else {
                        verseViews[i].setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
                    }

                    verseViews[i].setId(i);
                    // The marker key uses the verse label from column 2, as in the right column.
                    colorCode = prefs.getString("cores_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    verseViews[i].setBackgroundColor(AppUtils.getMarkerColor(colorCode, getActivity()));
                    verseViews[i].setTextColor(AppUtils.getMarkerTextColor(colorCode, getActivity(), theme));
                    leftColumn.addView(verseViews[i]);


                    noteText = prefs.getString("anotacoes_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseCursor.getString(2), "");
                    verseLabel = verseCursor.getString(2);

                    // A note link row appears under the verse when a note is stored for it; its id
                    // is the verse index that noteClick uses.
                    if (noteText != "") {
                        noteViews[i] = new TextView(appContext);
                        noteViews[i].setText(getString(R.string.anotacoes_texto));
                        noteViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        noteViews[i].setTextSize(fontSize);
                        noteViews[i].setTextColor(AppUtils.getThemeColor(appContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                        noteViews[i].setOnClickListener(noteClick);
                        noteViews[i].setId(i);
                        noteViews[i].setPadding(padding_in_dp, 0, padding_in_dp, 0);
                        leftColumn.addView(noteViews[i]);
                    }

                    // After the last verse come the read-progress button and a blank row with 750
                    // px of bottom padding.
                    if (i == verseCursor.getCount() - 1) {

                        progressButtons[i] = new Button(appContext);
                        LinearLayout.LayoutParams layoutParamsProgressButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        progressButtons[i].setLayoutParams(layoutParamsProgressButton);
                        progressButtons[i].setGravity(Gravity.CENTER);
                        progressButtons[i].setId(R.id.hybrid);
                        if (chapterRead) {
                            progressButtons[i].setText(getString(R.string.progress_naolido));
                        } else {
                            progressButtons[i].setText(getString(R.string.progress_lido));
                        }
                        // The index is copied to a final local so the lambda can capture it.
                        final int position = i;
                        progressButtons[i].setOnClickListener(view -> onReadToggle(position, view));


                        leftColumn.addView(progressButtons[i]);

                        TextView extraSpace = new TextView(appContext);
                        extraSpace.setText("");
                        extraSpace.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        extraSpace.setTextSize(fontSize);
                        extraSpace.setTextColor(AppUtils.getThemeColor(appContext, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
                        extraSpace.setId(i);
                        extraSpace.setPadding(padding_in_dp, 0, padding_in_dp, 750);
                        leftColumn.addView(extraSpace);

                    }
                }

                Log.v("Tempo", "onCreateView 1 FIM VERSE");
                if (chapter == null) {
                    chapter = 1;
                }

                verseCursor.close();

                leftColumn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Scroll to the saved verse once after the views are laid out.
                        if (resumeFlag == 1) {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            verse = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verse);
                            int[] location = new int[2];
                            int[] location1 = new int[2];

                            if (verse == null) {
                                verse = 1;
                            }

                            if (verseViews.length < verse) {
                                verse = 1;
                            }

                            if (verseViews.length > 0 && verseViews[verse - 1] != null) {

                                if (verseViews.length < verse - 1) {
                                    verse = verseViews.length;
                                }

                                Log.v("Entrei ------------>", "RESUME VER " + verse);
                                verseViews[verse - 1].getLocationOnScreen(location);

                                ScrollView scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                scrollContainer.getLocationOnScreen(location1);
                                Log.d("Entrei ------------>", location1[1] + " " + location[1]);
                                // Scrolls only when the saved verse lies below the top of the
                                // scroll view. Example: the verse at screen y 1500 and the scroll
                                // view at 200 give scrollTo(0, 1300). The listener is not removed,
                                // but it acts only while resumeFlag is 1.
                                if (location[1] > location1[1]) {
                                    if (verse == 1) {
                                        scrollContainer.scrollTo(0, 0);
                                    } else {
                                        scrollContainer.scrollTo(0, location[1] - location1[1]);
                                    }
                                }
                            }
                        }
                        resumeFlag = 0;
                    }

                });


                // "audiodownload" comes from the chapter-end step of syncAudioProgress; false
                // skips the toggle branch in playAudio.
                Bundle bundleVar = getArguments();
                if (bundleVar != null && (Boolean.valueOf(bundleVar.getBoolean("audiodownload", false)))) {
                    playAudio(false);
                }
                // The right column starts only now because its row heights are matched against the
                // finished left rows.
                LoadSecondaryVersesTask runner = new LoadSecondaryVersesTask();
                runner.execute();
                loadingBar.setVisibility(View.GONE);
            } catch (Exception e) {

            }

        }

    }

    /**
     * True only when there is an active network that is connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Fills and opens the player. Example title: "<book name> 3 - <version name>". audioUrl0 is
     * the comma-separated time list, or null, in which case the single value "naotem" stands for
     * no times.
     */
    private void showAudioPlayer(String audioUrl0) {
        try {
            String res = languageName;

            if (res == null) {
                res = AppUtils.getVersionName(versionId);
            }

            audioTitleText.setText(String.format("%s %d - %s", bookNames[AppUtils.getBookIndex(bookCode)], chapter, res));
            Log.v("Dev", "Entrei aqui no showCustom");

            showAudioControls();

            // The close button collapses the player to compact form; the close-panel button stops
            // playback.
            closeAudioButton.setOnClickListener(this::collapseAudioPanel);
            closeAudioPanelButton.setOnClickListener(this::stopAudioPanel);

            // The bar's maximum is the duration in milliseconds, the same unit as the positions it
            // receives.
            audioSeekBar.setMax(audioService.getDuration());
            totalTimeText.setText(audioService.formatDuration());
            audioSeekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onSeekBarTouch(v);
                    return false;
                }
            });
            if (audioUrl0 != null) {
                audioTimes = audioUrl0.split(",");
            } else {
                audioTimes = new String[1];
                audioTimes[0] = "naotem";
            }
            try {
                syncAudioProgress(audioTimes);
            } catch (IllegalStateException e) {

            }

            playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
            playPauseButton.setOnClickListener(this::onPlayClick);

            playStopButtonVm.setImageResource(R.drawable.ic_pause_black_24dp);
            playStopButtonVm.setOnClickListener(this::onSecondPlayClick);

            backButtonV.setOnClickListener(this::onRewindClick);
            backButtonVm.setOnClickListener(this::onSecondRewindClick);
            forwardButtonV.setOnClickListener(this::onForwardClick);
            forwardButtonVm.setOnClickListener(this::onSecondForwardClick);

            speedButton.setText(formatSpeed(playbackSpeed));
            speedButton.setOnClickListener(this::onSpeedClick);

        } catch (NullPointerException e) {
            Log.v("score error", e.toString());
        }
    }

    /**
     * The ad container's global layout callback fires on every layout pass; the flag limits
     * loading to the first one.
     */
    private void loadAdsOnce() {
        if (!adsLoaded) {
            adsLoaded = true;
            loadAd();
        }
    }

    /**
     * Converts the screen width to dp for the adaptive banner. Example: 1080 px at density 2.75
     * gives 392. Any failure falls back to the standard banner size.
     */
    private AdSize computeAdSize() {
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        } catch (Exception e) {
            return AdSize.BANNER;
        }
    }

    private void loadAd() {
        try {
            AdSize adSize = computeAdSize();
            adView.setAdUnitId(getString(R.string.banner_principal));
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the text of one verse or of a range. Example: "3-5" queries verses 3 to 5 and joins
     * their texts without a separator; note bodies are removed. A failure returns whatever was
     * built, possibly an empty string.
     */
    private String queryVerseText(String book, String chapterText, String verseText) {
        String result = "";
        // The new helper also replaces the bibleDb field, so onDestroy closes this one.
        BibleDbHelper helper = bibleDb = new BibleDbHelper(getActivity());
        try {
            helper.ensureDatabase();
        } catch (IOException e) {
        }
        try {
            bibleDb.openDatabase();
        } catch (SQLException e) {
        }
        try {
            SQLiteDatabase db = bibleDb.getWritableDatabase();
            String[] range = verseText.split("-");
            String selection = "livro = ? and capitulo = ? and versiculo = ?";
            String[] selectionArgs = new String[]{String.valueOf(book), String.valueOf(chapterText), String.valueOf(verseText)};
            if (range.length >= 2) {
                selection = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )";
                selectionArgs = new String[]{String.valueOf(book), String.valueOf(chapterText), range[0], range[1]};
            }
            verseCursor = db.query("bible", new String[]{"texto", "capitulo", "versiculo", "livro"}, selection, selectionArgs,
                    null, null, null);
            result = "";
            for (int i = 0; i < verseCursor.getCount(); i++) {
                verseCursor.moveToPosition(i);
                result = result + verseCursor.getString(0).replace("\ufffd", "\u00e0").replace("{~}", "")
                        .replaceAll("(?<=<n>).*?(?=</n>)", "");
            }
            verseCursor.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Releases the ad, both database helpers and the service binding.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        if (bibleDb != null) {
            bibleDb.close();
        }

        if (notesDb != null) {
            notesDb.close();
        }
        // Stops the playback updates, which would otherwise go on after the screen is gone.
        delayHandler.removeCallbacksAndMessages(null);

        // Unbinding only while bound, because unbinding a connection that is not bound throws.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        Log.v("Destroy", "Entrei e Destroy o app");
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for the fragment to populate its options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Passes results to the share callback manager so the Facebook share dialog gets its outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
        }
    }

    /**
     * The flag is false during the copy, so a callback that the copy raises from the other column
     * is ignored instead of bouncing back.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Mirror the scroll of one column on the other one.
        if (syncScroll) {
            syncScroll = false;
            if (scrollView == leftScrollView) {
                rightScrollView.onOverScrolled(x, y, true, true);
            } else if (scrollView == rightScrollView) {
                leftScrollView.onOverScrolled(x, y, true, true);
            }
            syncScroll = true;
        }
    }

    /**
     * Rebuilds the menu each time it is invalidated. On light themes the icons are tinted white;
     * otherwise, with menu type 1, the navigation icon is tinted black. The book, chapter and
     * version buttons come from action views.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.new_menu_bible, menu);
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (AppUtils.lightTema(theme)) {
            for (int i = 0; i < menu.size(); ++i) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    // mutate() gives this icon its own drawable state, so the tint does not spread
                    // to other users of the same drawable.
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                Drawable overflow = toolbar.getOverflowIcon();
                if (overflow != null) {
                    overflow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else {
            Integer menutype = prefs.getInt("escolheumenu", 1);
            if (menutype == 1) {
                final Drawable upArrow = toolbar.getNavigationIcon();
                if (upArrow != null) {
                    upArrow.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        if (getActivity() != null) {
            // Book and chapter are read again from the preferences so the menu labels show the
            // stored position.
            backupManager = new BackupManager(getActivity());
            prefs = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
            bookCode = prefs.getString("livro", "01O");
            chapter = prefs.getInt("cap", 1);
            bookNames = AppUtils.getBookNames(versionId, appContext);
        }
        bookMenuItem = menu.findItem(R.id.bible_livros);
        View actionViewBUtt = MenuItemCompat.getActionView(bookMenuItem);
        Button bookMenuButton = actionViewBUtt.findViewById(R.id.bible_mode_livro);


        if (bookCode != null) {
            bookName = bookNames[AppUtils.getBookIndex(bookCode)];
            bookMenuButton.setText(bookName);
        }

        bookMenuButton.setOnClickListener(bookClick);

        chapterMenuItem = menu.findItem(R.id.bible_cap);
        View actionViewCapT = MenuItemCompat.getActionView(chapterMenuItem);
        Button chapterMenuButton = actionViewCapT.findViewById(R.id.bible_mode_cap);

        if (chapter != null) {
            chapterMenuButton.setText(chapter.toString());
        }
        chapterMenuButton.setOnClickListener(chapterClick);

        langMenuItem = menu.findItem(R.id.bible_lang);
        View actionViewLang = MenuItemCompat.getActionView(langMenuItem);
        // The version button uses the same view id as the chapter button, but inside its own
        // action view.
        Button langMenuButton = actionViewLang.findViewById(R.id.bible_mode_cap);

        if (languageName != null) {
            langMenuButton.setText(languageName);
        } else {
            langMenuButton.setText(AppUtils.getVersionName(versionId));
        }
        langMenuButton.setOnClickListener(langClick);

        if (AppUtils.lightTema(theme)) {
            chapterMenuButton.setTextColor(Color.WHITE);
            bookMenuButton.setTextColor(Color.WHITE);
            langMenuButton.setTextColor(Color.WHITE);
            chapterMenuButton.setBackgroundResource(R.drawable.border_textview_white);
            bookMenuButton.setBackgroundResource(R.drawable.border_textview_white);
            langMenuButton.setBackgroundResource(R.drawable.border_textview_white);
        } else {
            chapterMenuButton.setTextColor(Color.BLACK);
            bookMenuButton.setTextColor(Color.BLACK);
            langMenuButton.setTextColor(Color.BLACK);
            chapterMenuButton.setBackgroundResource(R.drawable.border_textview_black);
            bookMenuButton.setBackgroundResource(R.drawable.border_textview_black);
            langMenuButton.setBackgroundResource(R.drawable.border_textview_black);
        }
        searchActive = false;
        menuReady = false;

        MenuItem imageMenu = menu.findItem(R.id.imagebusca);
        // The search icon is hidden in the drawer activity.
        imageMenu.setVisible(isHomeScreen());
    }


    /**
     * Reads the settings and position from the preferences, records history and back-stack
     * entries, wires the views and starts LoadVersesTask; the verse rows arrive after this
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);

        // The callback manager must exist before any share result reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        containerGroup = container;
        appContext = getActivity();
        backupManager = new BackupManager(appContext);
        Activity activity = getActivity();
        prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        fontSize = prefs.getFloat("fonte", 18f);
        verseSpacing = prefs.getInt("espac", 0);
        Log.v("SettingsActivity", verseSpacing + " ");
        fontType = prefs.getInt("fonte_tipo", 0);
        theme = prefs.getInt("modo", 0);
        powerMode = prefs.getInt("power", 0);
        rview = prefs.getInt("rtitulos", 0);
        newsFlag = prefs.getInt("news2_607", 0);
        configFirst = prefs.getBoolean("config_first", false);
        versionId = prefs.getString("versaob", getString(R.string.versaob));
        splitVersionCode = prefs.getString("versaosplitCOD", getString(R.string.versaob));
        Log.v("Split", splitVersionCode + " versaosplitCOD");
        deepLink = prefs.getBoolean("deep_link", false);
        fullscreenMode = prefs.getInt("full", 0);
        // The default is a list of 20 identical entries, so the history always has 20 slots to
        // shift through.
        historyJson = prefs.getString("history", "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]");
        bookIndex = AppUtils.getBookIndex(bookCode);
        retryCount = 0;
        inviteCount = prefs.getInt("rinvite", 0);
        nivPurchased = prefs.getBoolean("compra_niv", false);
        playbackSpeed = prefs.getFloat("speed_tipo", 1f);
        jesusRed = prefs.getBoolean("jesus_red", true);
        readKey = "read_" + bookCode + "_" + chapter;
        chapterRead = prefs.getBoolean(readKey, false);
        audioBaseUrl = AppUtils.getBaseUrl() + "/audio/";
        // Entries are "code;second;name"; the third field of the entry whose code matches
        // versionId becomes the version name shown in the menu and the player.
        List<String> versionInfoList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
        int sizeVS = versionInfoList.size();
        String[] versionInfo = new String[sizeVS];
        versionInfoList.toArray(versionInfo);

        for (int i = 0; i < sizeVS; i++) {
            String[] versionArray = versionInfo[i].split(";");
            if (versionArray[0].contentEquals(versionId)) {
                languageName = versionArray[2];
            }
        }

        // Each view creation adds "book;chapter;verse" under backstackkey_N and this class's name
        // under tfragment_N; the back-key handler in onResume takes them off again.
        int sizeOfArray = prefs.getInt("backstackkey_size", 0);
        int sizeOfFrags = prefs.getInt("tfragment_size", 0);
        String markFile = bookCode + ";" + chapter + ";" + verse;
        prefsEditor.putString("backstackkey_" + sizeOfArray, markFile);
        prefsEditor.putInt("backstackkey_size", sizeOfArray + 1);
        prefsEditor.putString("tfragment_" + sizeOfFrags, this.getClass().getSimpleName());
        prefsEditor.putInt("tfragment_size", sizeOfFrags + 1);

        // History
        try {
            // Seconds since the epoch, stored as the fourth field of the history entry.
            Long tsLong = System.currentTimeMillis() / 1000;
            String dateTime = tsLong.toString();
            JSONArray jsonArray = new JSONArray(historyJson);
            String jsonString = jsonArray.join(",");
            String[] historyArray = jsonString.split(",");
            // Moves every entry one place toward the end, dropping the last, and puts
            // "book@chapter@verse@seconds" in slot 0. Example: [a, b, c] becomes [new, a, b].
            for (int i = historyArray.length - 1; i >= 0; i--) {
                Log.v("History: 1", historyArray[i]);
                if (i > 0) {
                    historyArray[i] = historyArray[i - 1];
                } else {
                    historyArray[i] = bookCode + "@" + chapter + "@" + verse + "@" + dateTime;
                }
            }
            String jsonText = Arrays.toString(historyArray);
            Log.v("History: Volta", jsonText);
            prefsEditor.putString("history", jsonText);
        } catch (Exception e) {

        }

        prefsEditor.commit();
        for (int i = 0; i < sizeOfArray; i++) {
            String val = prefs.getString("backstackkey_" + i, null);
            Log.v("Array Capitulos", val);
        }

        noAds = prefs.getBoolean("compra_noads", false);
        navState = 0;
        resumeFlag = 0;
        // "full" = 1 turns full screen on; any other value forces it off.
        if (fullscreenMode == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        rootView = inflater.inflate(R.layout.fragment_mainsplit, container, false);
        adContainer = rootView.findViewById(R.id.ad_view_container);
        ConstraintLayout layoutContainer = (ConstraintLayout) rootView.findViewById(R.id.InnerRelativeLayoutAD);
        getActivity().setTitle("");

        loadingBar = (ProgressBar) rootView.findViewById(R.id.progressBar);


        if (powerMode == 1) {
            // Power mode keeps the screen on while this view is attached.
            rootView.setKeepScreenOn(true);
        }

        rootView.findViewById(R.id.linhaRisca).setBackgroundColor(AppUtils.getThemeColor(getActivity(), me.zhanghai.android.materialprogressbar.R.attr.colorAccent));

        leftColumn = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        rightColumn = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
        colorsBar = (LinearLayout) rootView.findViewById(R.id.hscrollcores);
        audioPlayerLayout = (LinearLayout) rootView.findViewById(R.id.playeraudio);
        leftScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView1);
        rightScrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView2);
        // Both scroll views report to onScrollChanged, which copies one column's offset to the
        // other.
        leftScrollView.setScrollViewListener(this);
        rightScrollView.setScrollViewListener(this);
        audioControls1 = (LinearLayout) rootView.findViewById(R.id.bigControls);
        totalTimeText = (TextView) rootView.findViewById(R.id.totalTime);
        speedButton = (Button) rootView.findViewById(R.id.speedButton);
        currentTimeText = (TextView) rootView.findViewById(R.id.actualTime);
        backButtonVm = (ImageButton) rootView.findViewById(R.id.ButtonBackVM);
        playStopButtonVm = (ImageButton) rootView.findViewById(R.id.ButtonPlayStopM);
        forwardButtonVm = (ImageButton) rootView.findViewById(R.id.ButtonForwardVM);
        closeAudioButton = (ImageButton) rootView.findViewById(R.id.buttonAFechar);
        audioTitleText = (TextView) rootView.findViewById(R.id.tituloAudio);
        backButtonV = (ImageButton) rootView.findViewById(R.id.ButtonBackV);
        forwardButtonV = (ImageButton) rootView.findViewById(R.id.ButtonForwardV);
        audioSeekBar = (SeekBar) rootView.findViewById(R.id.SeekBarAudio);
        closeAudioPanelButton = (ImageButton) rootView.findViewById(R.id.fecharAudio);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.ButtonPlayStop);

        RecyclerView cores = (RecyclerView) rootView.findViewById(R.id.recyclerViewCores);
        layoutContainer.setBackgroundColor(AppUtils.getBackgroundColor(getActivity(), theme));
        colorsBar.setBackgroundColor(AppUtils.getPanelColor(getActivity(), theme));
        cores.setBackgroundColor(AppUtils.getPanelColor(getActivity(), theme));
        audioPlayerLayout.setBackgroundColor(AppUtils.getPanelColor(getActivity(), theme));
        backButtonV.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        playPauseButton.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        forwardButtonV.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        closeAudioButton.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        backButtonVm.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        playStopButtonVm.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);
        forwardButtonVm.setColorFilter(AppUtils.getTextColor(getActivity(), theme), PorterDuff.Mode.SRC_ATOP);

        bookNames = AppUtils.getBookNames(versionId, appContext);
        String textAmarelo = prefs.getString("MarkerAmarelo", getString(R.string.amarelo));
        String textVermelho = prefs.getString("MarkerVermelho", getString(R.string.vermelho));
        String textVerde = prefs.getString("MarkerVerde", getString(R.string.verde));
        String textAzul = prefs.getString("MarkerAzul", getString(R.string.azul));
        String textLaranja = prefs.getString("MarkerLaranja", getString(R.string.laranja));
        String textRosa = prefs.getString("MarkerRosa", getString(R.string.rosa));
        String textRoxo = prefs.getString("MarkerRoxo", getString(R.string.roxo));
        ArrayList<ColorButton> colors = new ArrayList<>();

        // Custom markers are hex codes stored without "#", listed before the seven built-ins and
        // "more"; a code that Color.parseColor rejects is left out.
        Set<String> coresSetCustom = prefs.getStringSet("coresCustom", new HashSet<String>());
        ArrayList<String> coresCustomArray = new ArrayList<>(coresSetCustom);
        for (int item = 0; item < coresCustomArray.size(); item++) {
            String textCustom = prefs.getString("namemarker_" + coresCustomArray.get(item), coresCustomArray.get(item));
            try {
                colors.add(new ColorButton(coresCustomArray.get(item), Color.parseColor("#" + coresCustomArray.get(item)), textCustom, false, false));
            } catch (Exception e) {

            }
        }

        colors.add(new ColorButton("amarelo", getResources().getColor(R.color.anotacoes_bible_offline_amarelo), textAmarelo, false, false));
        colors.add(new ColorButton("vermelho", getResources().getColor(R.color.anotacoes_bible_offline_vermelho), textVermelho, false, false));
        colors.add(new ColorButton("verde", getResources().getColor(R.color.anotacoes_bible_offline_verde), textVerde, false, false));
        colors.add(new ColorButton("azul", getResources().getColor(R.color.anotacoes_bible_offline_azul), textAzul, false, false));
        colors.add(new ColorButton("laranja", getResources().getColor(R.color.anotacoes_bible_offline_laranja), textLaranja, false, false));
        colors.add(new ColorButton("rosa", getResources().getColor(R.color.anotacoes_bible_offline_rosa), textRosa, false, false));
        colors.add(new ColorButton("roxo", getResources().getColor(R.color.anotacoes_bible_offline_roxo), textRoxo, false, false));
        colors.add(new ColorButton("more", getResources().getColor(R.color.white), getString(R.string.more), true, false));

        // The adapter calls applyColorMarker with the tapped color and its position.
        CoreListAdapter coreadapter = new CoreListAdapter(colors, getActivity(), (b, e) -> applyColorMarker(b, e));
        cores.setAdapter(coreadapter);

        ImageButton shareButton = (ImageButton) rootView.findViewById(R.id.icon_share);
        shareButton.setOnClickListener(view -> shareCurrentVerses(view));

        ImageButton copyButtonButton = (ImageButton) rootView.findViewById(R.id.icon_copy);
        copyButtonButton.setOnClickListener(view -> copyCurrentVerses(view));

        ImageButton bookmarkButton = (ImageButton) rootView.findViewById(R.id.icon_bookmark);
        bookmarkButton.setOnClickListener(view -> bookmarkCurrentVerses(view));

        ImageButton editButton = (ImageButton) rootView.findViewById(R.id.icon_edit);
        editButton.setOnClickListener(view -> editCurrentVerses(view));

        ImageButton imageShareButton = (ImageButton) rootView.findViewById(R.id.icon_image_share);
        imageShareButton.setOnClickListener(view -> shareImageCurrentVerses(view));


        spacerLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        spacerParams.gravity = Gravity.CENTER;
        int padding_in_dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        spacerParams.setMargins(padding_in_dp, 50, padding_in_dp, 150);

        spacerLayout.setLayoutParams(spacerParams);


        // load fabs

        nextFab = (FloatingActionButton) rootView.findViewById(R.id.fabava);
        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextChapter();
            }
        });
        nextFab.bringToFront();


        previousFab = (FloatingActionButton) rootView.findViewById(R.id.fabvol);
        previousFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousChapter();
            }
        });
        previousFab.bringToFront();

        closeSplitFab = (FloatingActionButton) rootView.findViewById(R.id.closesplit);
        closeSplitFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSplit();
            }
        });
        closeSplitFab.bringToFront();


        // The right column is measured at this width: half the screen in landscape, full width in
        // portrait. Example: 2400 px wide in landscape gives 1200.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                columnWidth = size.x / 2;
            } else {
                columnWidth = display.getWidth() / 2;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point size = new Point();
                display.getSize(size);
                columnWidth = size.x;
            } else {
                columnWidth = display.getWidth();
            }
        }
        Log.v("Tempo", "onCreateView 1 Antes AD");
        // Ads only without the "compra_noads" purchase; loading waits for the container's first
        // layout, when its size is known.
        if (!noAds) {

            adView = new AdView(getActivity());
            adContainer.addView(adView);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    loadAdsOnce();
                }
            });
            if (!deepLink && !noAds) {
                AppBuy.maybeShowRatePrompt(getActivity());
            }
        }


        // The rating prompt shows unless the app was opened from a deep link; that flag is cleared
        // here, so it skips the prompt once.
        if (!deepLink) {
            new RatingDialog.Builder(getActivity())
                    .ratingThreshold(4f)
                    .daysUntilPrompt(7)
                    .onFeedback(new RatingDialog.Callback() {
                        @Override
                        public void onFeedback(String feedback) {
                            String[] TO = {"contact@app.example"};
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setData(Uri.parse("mailto:"));
                            emailIntent.setType("message/rfc822");

                            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + "Android" + " - " + "Feedback");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);

                            try {
                                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                            } catch (ActivityNotFoundException ex) {
                                Snackbar.make(rootView.findViewById(android.R.id.content), getString(R.string.send_email_fail), Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }).build().show();
        } else {
            prefsEditor.putBoolean("deep_link", false);
            prefsEditor.commit();
            backupManager.dataChanged();
        }

        // Loading runs in the background and builds the columns once it completes.
        LoadVersesTask runner = new LoadVersesTask();
        runner.execute();

        ImageButton button = (ImageButton) rootView.findViewById(R.id.close_panel);
        button.setOnClickListener(view -> onClosePanel(view));

        Log.d("DENSITY", String.valueOf(getResources()
                .getDisplayMetrics().widthPixels));
        return rootView;
    }

    /**
     * The audio item passes true, so a playing chapter only shows or hides its player.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.changeFont:
                startActivity(new Intent(getActivity(), FontMainActivity.class));
                return true;
            case R.id.changeVer:
                startActivity(new Intent(getActivity(), LangSplitDialogActivity.class));
                return true;
            case R.id.imageaudio:
                playAudio(true);
                return true;
            case R.id.imagebusca:
                startActivity(new Intent(getActivity(), NewBuscaActivity.class));
                return true;
            case R.id.imageclear:
                clearSelection();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Saves the first verse that is at least partly visible as "ver" so the next visit starts
     * there. This is skipped after chapter navigation (navState 1), which already stored verse 1.
     * Setting i to verseCount ends the loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        try {
            Rect currentRect = new Rect();
            ScrollView sv = ((ScrollView) rootView.findViewById(R.id.scrollView1));
            sv.getHitRect(currentRect);
            if (verseCount != null && navState == 0) {
                for (int i = 0; i < verseCount; i++) {
                    Log.v("Entrei ------------>", "PAUSE 2");


                    // getLocalVisibleRect is true when any part of the row is on screen; row ids
                    // are indices, so id+1 is the verse number.
                    if (verseViews[i].getLocalVisibleRect(currentRect)) {
                        Log.v("Entrei ------------>", verseViews[i].getId() + " " + currentRect.toString());
                        verse = verseViews[i].getId() + 1;
                        prefsEditor.putInt("ver", verse);
                        prefsEditor.commit();
                        i = verseCount;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Log.i("Split", "Entrei no onRequestPermissionsResult. " + requestCode);

        // Code 0 is the storage request made by requestStoragePermission; when it is granted,
        // playAudio(true) runs the request again.
        if (requestCode == 0) {
            Log.i("Split", "Received response for Storage permission request.");

            // Check if the only required permission has been granted
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Log.i("Split", "Storage permission has now been granted. Showing preview.");
                Snackbar.make(getView(), R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
                playAudio(true);

            } else {
                Log.i("Split", "Storage permission was NOT granted.");
                Snackbar.make(getView(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Plays or downloads the current chapter. true comes from a user action and first toggles the
     * player when audio is already playing; false comes from auto-advance and skips that step.
     * Storage permission is needed first from Android M onward.
     */
    private void playAudio(boolean permission) {
        if (permission) {
            try {
                if (audioService != null && audioService.isPlaying()) {
                    // Audio already playing: only toggle the player panel.
                    if (audioPlayerLayout.getVisibility() == View.VISIBLE) {
                        hideAudioControls();
                    } else {
                        showAudioControls();
                    }
                    return;
                }
            } catch (Exception e) {

            }
        }

        String verses = "";

        if (permission) {
            try {
                for (int i = 0; i < verseCount; i++) {
                    verses = verses + " " + verseViews[i].getText().toString();
                }
            } catch (Exception e) {

            }
        }

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if ((permissionCheck != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        } else {
            Log.i("Split", "STORAGE permission has already been granted. Displaying Storage preview.");
            Log.i("Split", versionId + " " + bookCode + " " + nivPurchased);

            // NIV audio needs the "compra_niv" purchase except for the books "01O" and "40N";
            // otherwise a dialog offers the purchase screen.
            if (versionId.contentEquals("niv") && !bookCode.contentEquals("01O") && !bookCode.contentEquals("40N") && !nivPurchased) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.nivbuydialogtext))
                        .setTitle(getString(R.string.nivbuydialogtitle))
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.nivbuydialogviewprice),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        Intent nivBuyIntent = new Intent(getActivity(), NivLiveBuyActivity.class);
                                        startActivity(nivBuyIntent);

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                }).show();
            } else {
                Log.i("Split", "Audio comprado");

                File externalFilesDir = getActivity().getExternalFilesDir(null);
                File dirs = new File(externalFilesDir, "/" + getActivity().getPackageName() + "/" + versionId + "/mp3/" + bookCode + "_" + chapter + ".mp3");


                // A stored file plays at once; otherwise it is downloaded and played when the
                // download completes.
                if (dirs.exists()) {
                    playLocalAudio();
                } else {
                    downloadAudio(versionId, verses);
                }
            }
        }
        hideSelectionBar();
        clearSelection();
    }

    /**
     * Saves each selected verse under "bookmark_<bookIndex>_<chapter>_<label>" with "<book name>
     * chapter: text" as its value. bookmarkArray remembers what was written so the snackbar's undo
     * removes exactly those keys.
     */
    private void addBookmark() {
        int[] bookmarkArray = new int[selectedVerses.length];
        for (int i = 0; i < verseCount; i++) {
            bookmarkArray[i] = 0;
            if (selectedVerses[i] == 1) {
                String verseText = verseViews[i].getText().toString();
                String verseLabelselect = verseText.split("-|\\.")[0];
                String shareData = bookNames[AppUtils.getBookIndex(bookCode)] + " " + chapter + ": " + verseText;

                prefsEditor.putString("bookmark_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseLabelselect, shareData);
                prefsEditor.commit();
                backupManager.dataChanged();

                bookmarkArray[i] = 1;
            }
        }

        Snackbar.make(rootView, getString(R.string.bookmarkm), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("Entrei no click Snack", "1");

                        // Undo reads the labels again from the current rows and removes the same
                        // keys that were written.
                        for (int i = 0; i < verseCount; i++) {
                            if (bookmarkArray[i] == 1) {
                                String verseLabelselect = verseViews[i].getText().toString().split("-|\\.")[0];
                                prefsEditor.remove("bookmark_" + AppUtils.getBookIndex(bookCode) + "_" + chapter + "_" + verseLabelselect);
                                prefsEditor.commit();
                                backupManager.dataChanged();
                                bookmarkArray[i] = 0;
                            }
                        }
                    }
                }).show();
        hideSelectionBar();
        clearSelection();
    }

    /**
     * Sets up a back-key handler that takes this class's entry off the preference back stack and
     * restores the previous position. Example: backstackkey_size 3 gives index 1; its entry
     * "01O;2;5" stores ver 5, cap 2, livro 01O and size 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.v("Last Frag :", "Cliquei Back");
                    try {
                        int sizeOfFrags = prefs.getInt("tfragment_size", 0);
                        Log.v("Last Frag:", String.valueOf(sizeOfFrags));
                        if (sizeOfFrags > 0) {
                            int lastFrag = sizeOfFrags - 1;
                            prefsEditor.putInt("tfragment_size", lastFrag);
                            prefsEditor.commit();
                            Log.v("Last Frag:", prefs.getString("tfragment_" + lastFrag, "Zero"));
                            if (prefs.getString("tfragment_" + lastFrag, "Zero").contains("MainSplitFragment")) {
                                int sizeOfArray = prefs.getInt("backstackkey_size", 0);
                                Log.v("Last Frag: 1", "" + sizeOfArray);
                                int previousIndex = sizeOfArray - 2;
                                if (previousIndex <= -1) {
                                    previousIndex = 0;
                                }
                                String markFile = prefs.getString("backstackkey_" + previousIndex, "falhou");
                                if (!markFile.contains("falhou") || previousIndex < 0) {
                                    String[] markParts = markFile.split(";");
                                    prefsEditor.putInt("ver", Integer.valueOf(markParts[2]));
                                    prefsEditor.putInt("cap", Integer.valueOf(markParts[1]));
                                    prefsEditor.putString("livro", markParts[0]);
                                    prefsEditor.putInt("backstackkey_size", previousIndex);
                                    prefsEditor.commit();
                                    Log.v("Last Frag:", markFile);
                                    Log.v("Last Frag: 2", "" + previousIndex);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Returning false lets the activity still handle the back key.
                return false;
            }
        });
        Log.v("V4", "RESUME");
        resumeFlag = 1;
        if (adView != null) {
            adView.resume();
        }
        // Only when the rows already exist, as on returning from another screen; on first load the
        // listener added in LoadVersesTask does this scroll.
        if (verseViews != null) {
            leftColumn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (resumeFlag == 1) {
                        try {
                            Log.v("Entrei ------------>", "RESUME Tree");
                            verse = prefs.getInt("ver", 1);
                            Log.v("Entrei ------------>", "RESUME " + verse);
                            int[] location = new int[2];
                            int[] location1 = new int[2];

                            if (verse == null) {
                                verse = 1;
                            }

                            if (verseViews.length < verse) {
                                verse = 1;
                            }

                            if (verseViews.length > 0 && verseViews[verse - 1] != null) {

                                if (verseViews.length < verse - 1) {
                                    verse = verseViews.length;
                                }

                                Log.v("Entrei ------------>", "RESUME VER " + verse);
                                verseViews[verse - 1].getLocationOnScreen(location);

                                ScrollView scrollContainer = (ScrollView) rootView.findViewById(R.id.scrollView1);
                                scrollContainer.getLocationOnScreen(location1);
                                Log.d("Entrei ------------>", location1[1] + " " + location[1]);
                                if (location[1] > location1[1]) {
                                    if (verse == 1) {
                                        scrollContainer.scrollTo(0, 0);
                                    } else {
                                        scrollContainer.scrollTo(0, location[1] - location1[1]);
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    resumeFlag = 0;
                }
            });
        }
    }

    /**
     * The stored position is read before handleLaunchExtras, so launch extras can override it.
     * Binding creates the service if needed, and onServiceConnected fills audioService.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.v("V4", "START");
        bookCode = prefs.getString("livro", "01O");
        chapter = prefs.getInt("cap", 1);
        verse = prefs.getInt("ver", 1);
        try {
            Intent playIntent = new Intent(getActivity(), AudioPlaybackService.class);
            getActivity().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {

        }
        handleLaunchExtras();


    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("V4", "STOP");
    }


    /**
     * Returns the height a verse row would need. It uses the same 12 dp side padding, bottom
     * spacing, typeface and sp size as the rows, with width capped at deviceWidth and no height
     * limit, so the text wraps to its full height.
     */
    public int measureTextHeight(Context context, CharSequence text,
                                 float textSize, int deviceWidth, Typeface style) {
        TextView textView = new TextView(context);
        int padding_in_dp = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        textView.setPadding(padding_in_dp, 0, padding_in_dp, verseSpacing);
        textView.setTypeface(style);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }


}

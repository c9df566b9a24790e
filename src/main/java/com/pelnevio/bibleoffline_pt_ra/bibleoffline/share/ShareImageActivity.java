/*
 * Shows every verse of one chapter as a tappable row and lets the user select up to seven of them.
 * From that selection it builds a text and a reference such as "Book 5:2-4,7" and lays them over a
 * background chosen from a horizontal strip of colours, gradients and remote images, or taken from
 * a camera or gallery photo. onCreate reads the preferences and the intent extras, then calls
 * loadVerses. loadVerses fills three parallel arrays indexed by verse position, and CreateText
 * rebuilds the displayed text from one of them after each tap. The composed frame is rendered
 * through the view drawing cache and then either shared as a PNG through a FileProvider URI or
 * inserted into the media store. Request code 23 covers storage permissions and request code 107
 * covers the read permission needed before picking a photo.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share;

import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.model.ImageItem;
import app.bible.ui.AppUtils;
import app.database.BibleDbHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ShareImageActivity extends AppCompatActivity {
    /**
     * Starts as the book extra from the intent, then loadVerses replaces it with column 0 of the
     * chapter's first row; CreateText uses it to look up the book title.
     */
    String bookId;
    String chapterId;
    String verseId;
    Boolean noAds;
    String selectedVerse;
    String version;
    Integer themeMode;
    /**
     * Anchor view for every Snackbar shown by this activity.
     */
    private CoordinatorLayout coordinatorLayout;
    private BackupManager backupManager;
    /**
     * Request code for the read-and-write storage request made from the save menu item;
     * onRequestPermissionsResult matches on it.
     */
    private int permissionRequestCode = 23;
    /**
     * Holds the most recent photo decoded by loadScaledBitmap in onActivityResult, before any EXIF
     * rotation.
     */
    Bitmap scaledBitmap;
    /**
     * True from API 23 upward, since LOLLIPOP_MR1 is API 22; runtime permission checks only exist
     * from that level.
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    /**
     * Decodes in two passes: the first pass reads only the image bounds, and the second decodes
     * pixels with the sample size derived from those bounds. The stream is reopened for the second
     * pass because the first decode has already consumed it. An open failure is only printed, so
     * the caller may get a null bitmap.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri photo, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input  = null;
        try {
            input = context.getContentResolver().openInputStream(photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(input, null, options);
        closeQuietly(input);
        // Must run after the bounds pass, because calculateInSampleSize reads outWidth and
        // outHeight from these same options.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            input = context.getContentResolver().openInputStream(photo);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap decoded = BitmapFactory.decodeStream(input, null, options);
        closeQuietly(input);
        return decoded;
    }
    /**
     * Closes the stream if there is one and prints, rather than throws, any IOException, so the
     * decode helpers can call it on a null or already failed stream.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    // Obtem a permissoes pendentes ainda nao liberadas pelo usuario
    private ArrayList<String> findMissingPermissions(ArrayList<String> permissions) {
        ArrayList<String> missingPermissions = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }
    /**
     * Divides each source dimension by the requested one, rounds the result, and takes the smaller
     * ratio. Example: a 4000x3000 image requested at 1080x810 gives round(3.70) = 4 for both
     * ratios, so the result is 4. Images already within the requested size give 1. BitmapFactory
     * itself may lower a sample size that is not a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Obtem as dimensoes originais da imagem
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }
    /**
     * Returns a content URI for the fixed capture file and also stores it in cameraUri. The result
     * is null when there is no external cache directory or when any step throws. Because the file
     * name never changes, every call points to the same file, so getImageUri can later find the
     * image the camera wrote.
     */
    private Uri getPhotoUri() {
        Uri pictureUri = null;
        if (getExternalCacheDir() != null) {
            try {
                File photoFile = this.createImageFile();
                pictureUri = FileProvider.getUriForFile(this,
                        "com.pelnevio.bibleoffline_pt_mulher.provider", photoFile);
            } catch (Exception ex) {
            }
        }
        cameraUri = pictureUri;
        return pictureUri;
    }
    /**
     * Places the file in the app's external files directory, creating that directory if needed. It
     * returns null if the directory cannot be created.
     */
    private File createImageFile() {
        File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File mediaStorageDir2 = new File(getExternalFilesDir(null), "");
        try {
            if (!mediaStorageDir2.exists()) {
                if (!mediaStorageDir2.mkdirs()) {
                    Log.d("CAMERALOG", "failed to create directory");
                    return null;
                }
            }
        } catch (Exception e) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File imageFile = new File(mediaStorageDir2.getPath() + File.separator + "IMG_BIBLE.jpg");
        return imageFile;
    }
    /**
     * Below API 23 every permission counts as granted; otherwise the result is the platform's
     * current check for this one permission.
     */
    private boolean isPermissionGranted(String permission) {
        return (!isMarshmallowOrLater()) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Saving needs both read and write storage access, so a single missing grant makes this false.
     */
    private boolean hasStoragePermissions() {
        int permissionRead = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWrite = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionRead == PackageManager.PERMISSION_GRANTED
                && permissionWrite == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Asks for both storage permissions under permissionRequestCode. The answer arrives
     * asynchronously in onRequestPermissionsResult, which only reports the outcome, so the save
     * action does not resume on its own.
     */
    private void requestStoragePermissions() {
        String[] permissionsStorage = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, permissionsStorage,
                permissionRequestCode);
    }
    /**
     * Returns a new bitmap with bilinear filtering; for 90 and 270 degrees the width and height
     * swap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * OK runs the given listener; Cancel only dismisses the dialog.
     */
    private void showAlert(final String message, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }
    String[] bookNames;
    BibleDbHelper bibleDatabase;
    /**
     * Number of verse rows in the loaded chapter, which is also the length of verseViews,
     * verseTexts and verseSelected.
     */
    int verseCount;
    /**
     * Accumulates the permissions that takePicture asks for; findMissingPermissions filters it
     * down into pendingPermissions.
     */
    private ArrayList<String> permissionList = new ArrayList<String>();
    /**
     * Permissions still missing when request 107 was sent; onRequestPermissionsResult checks them
     * again to find the ones that were refused.
     */
    private ArrayList<String> pendingPermissions;
    private ArrayList<String> deniedPermissions = new ArrayList<String>();
    RecyclerView recyclerView;
    ImageAdapter imageAdapter;
    private List<ImageItem> imageItems;
    SharedPreferences prefs;
    /**
     * Set to 1 by loadVerses so that the first global layout pass scrolls to the requested verse;
     * the listener sets it back to 0 afterwards.
     */
    Integer scrollPending;
    ImageView backgroundView;
    ImageView logoView;
    ProgressBar progressBar;
    ImageButton insertButton;
    /**
     * Last image URI accepted in onActivityResult; it is saved and restored across instance state
     * under "pic_uri".
     */
    Uri pictureUri;
    LinearLayout versesLayout;
    LinearLayout overlayLayout;
    NestedScrollView scrollView;
    TextView mainTextView;
    TextView referenceTextView;
    /**
     * Row views for the chapter. Each view's id is set to its own index, so a clicked view's id
     * can index directly into verseSelected.
     */
    TextView[] verseViews;
    /**
     * Cleaned verse texts without the bold number prefix; CreateText concatenates them in verse
     * order.
     */
    String[] verseTexts;
    /**
     * Enforces the limit of seven selected verses. Below seven, a tap toggles the verse through
     * CreateText. At seven or more, tapping an unselected verse shows a message and leaves it
     * unselected, while tapping a selected verse still deselects it. For example, with verses 1 to
     * 7 selected, tapping verse 9 is refused, but tapping verse 3 removes it. Any exception raised
     * here is swallowed.
     */
    private View.OnClickListener verseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                int countSelected = 0;
                for (int i = 0; i < verseCount; i++) {

                    if (verseSelected[i] == 1) {
                        countSelected++;

                    }

                }
                if (countSelected < 7) {
                    CreateText(v);
                }

                else {


                    // The view id is the verse index that loadVerses assigned, which is why it can
                    // index the selection array here.
                    if (verseSelected[v.getId()] == 0) {
                        Snackbar.make(coordinatorLayout,
                                getString(R.string.shareimagemax),
                                Snackbar.LENGTH_LONG).show();
                        verseSelected[v.getId()] = 0;


                        ((TextView)v).setBackgroundDrawable(null);

                    } else {
                        CreateText(v);

                    }
                }
                for (int i = 0; i < verseCount; i++) {

                    int valor;
                    valor = verseSelected[i];

                }

            }
            catch (Exception e) {

            }

        }

    };
    /**
     * One entry per verse: 1 means selected and 0 means not selected.
     */
    int[] verseSelected;
    /**
     * URI from the most recent getPhotoUri call; onActivityResult falls back to it when the
     * returned intent yields no image URI.
     */
    Uri cameraUri;
    /**
     * Toggles the tapped verse, then rebuilds both the text and the reference from every selected
     * verse in ascending order. The variable verse holds the previous selected index; incrementing
     * it and comparing with i detects adjacent verses. Trace for indices 1,2,3,6: the reference
     * starts as "2". At i=2 the last "-" segment is not "2", so it becomes "2-3". At i=3 the last
     * segment "3" matches, so the 3 is replaced, giving "2-4". At i=6 the verses are not adjacent,
     * so it becomes "2-4,7".
     */
    public void CreateText(View v) {
        String text = bookTitles[AppUtils.getBookIndex(bookId)] + " " + chapterId + ":";
        String texto = "";
        int verse = 0;
        boolean firstVerse = true;
        // Builds the reference, joining consecutive verses into ranges
        for (int i = 0; i < verseCount; i++) {
            // Matching on the view id changes only the tapped verse's state before it is read
            // further down in this same pass.
            if (verseViews[i].getId() == v.getId()) {
                if (verseSelected[i] == 1) {
                    ((TextView)v).setBackgroundDrawable(null);
                    verseSelected[i] = 0;

                } else {
                    verseSelected[i] = 1;
                    ((TextView)v).setBackgroundColor(Color.LTGRAY);
                }
            }
            if (verseSelected[i] == 1) {

                texto = texto + " " + verseTexts[i];
                if (firstVerse) {
                    text = text + (i + 1);
                    verse = i;
                    firstVerse = false;
                } else {
                    verse++;

                    if (i == verse) {
                        String[] splitted = text.split("-");
                        String firstword = splitted[splitted.length - 1];
                        String next = String.valueOf(verse);
                        Log.v("CAMERALOG",firstword + " " + next);
                        // A match means the reference already ends in a range reaching the
                        // previous verse, so only the end number is replaced; otherwise a new
                        // range is opened.
                        if (firstword.contentEquals(next)) {

                            // Strips exactly as many characters as the previous verse number has,
                            // for example the two characters of "12" in "11-12".
                            int texto1ln = next.length();
                            text = text.substring(0,
                                    text.length()
                                            - texto1ln) + (i + 1);
                        } else {
                            text = text + "-" + (i + 1);
                        }
                    } else {
                        text = text + "," + (i + 1);

                    }
                    verse = i;
                }
            }
        }
        // When nothing is selected, the text shows a placeholder string and the reference is
        // cleared.
        if (texto.contentEquals("")) {
            texto = getString(R.string.shareimageempty);
            text = "";
        }
        // Verse texts may carry markup tags, so they are rendered through Html.fromHtml rather
        // than set as plain text.
        mainTextView.setText(Html.fromHtml(texto));
        referenceTextView.setText(text);
    }
    /**
     * Reads the book's and chapter's rows from table bible and adds one clickable row view per
     * verse to versesLayout. chk set to "0" means only verse ver is preselected. Otherwise chk is
     * split on ";", element 0 is skipped, and at most seven further 1-based verse numbers are
     * selected. Verse ver is always marked as well. Any exception after the database opens is
     * swallowed, leaving whatever rows were already added.
     */
    public void loadVerses(String boo, String cap, String ver, String chk) {
        bibleDatabase = new BibleDbHelper(this);
        bookNames = AppUtils.getBookNames(version, this);
        try {
            bibleDatabase.ensureDatabase();
        } catch (IOException ioe) {
            // A failure to prepare the database file ends the activity with an Error instead of
            // continuing without data.
            throw new Error("Unable to create database");
        }
        try {
            bibleDatabase.openDatabase();
        } catch (SQLException sqle) {
            throw sqle;
        }
        String verSql = "livro = ? and capitulo = ?";
        try {
            SQLiteDatabase db = bibleDatabase.getWritableDatabase();
            // The book and chapter are bound as selection arguments, and the columns come back in
            // order livro, capitulo, versiculo, texto, which are the indices 0 to 3 read below.
            Cursor cursor = db.query("bible", new String[] {"livro",
                    "capitulo", "versiculo", "texto" }, verSql, new String[] {boo, cap}, null, null, null);
            verseCount = cursor.getCount();
            verseViews = new TextView[cursor.getCount()];
            verseTexts = new String[cursor.getCount()];
            verseSelected = new int[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                verseViews[i] = new TextView(this);
                // Shows the bold verse number followed by the text. The text has its italic tags
                // removed, U+FFFD replaced, "{~}" removed, and everything between <n> and </n>
                // deleted. The lookbehind and lookahead keep the tags themselves, so "a<n>x</n>b"
                // becomes "a<n></n>b".
                verseViews[i].setText(Html.fromHtml(
                        "<b>"
                        + cursor.getString(2)
                        + ".</b> "
                        + cursor.getString(3).replace("<i>", "")
                        .replace("</i>", "").replace("\uFFFD", "à")
                        .replace("{~}", "")
                        .replaceAll("(?<=<n>).*?(?=</n>)", "")));
                // Applies the same cleanup but without the number prefix; this is the form
                // CreateText joins into the shared text.
                verseTexts[i] = cursor.getString(3).replace("\uFFFD", "à")
                        .replace("{~}", "")
                        .replaceAll("(?<=<n>).*?(?=</n>)", "").replace("<i>", "")
                        .replace("</i>", "");
                verseViews[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                if (Build.VERSION.SDK_INT >= 18) {
                    verseViews[i].setTextDirection(2);
                }
                // The last row gets a large bottom padding and the first row a large top padding.
                // With a single verse, the last-row branch wins, so that row gets bottom padding
                // only.
                if (i == cursor.getCount() - 1) {
                    verseViews[i].setPadding(3, 0, 5, 250);
                } else {
                    if (i == 0) {
                        verseViews[i].setPadding(3, 80, 5, 5);
                    } else {
                        verseViews[i].setPadding(3, 0, 5, 5);
                    }
                }
                // This id-equals-index rule is what the click listener and CreateText rely on.
                verseViews[i].setId(i);
                verseViews[i].setTextSize(14);
                verseViews[i].setTextColor(AppUtils.getTextColor(this,themeMode));
                verseViews[i].isFocusable();
                verseViews[i].setOnClickListener(verseClickListener);
                versesLayout.addView(verseViews[i]);
            }
            // Reads the book code from the first row; an empty chapter makes this throw, and the
            // outer catch swallows it.
            cursor.moveToPosition(0);
            bookId = cursor.getString(0);
            cursor.close();
            bibleDatabase.close();

            Log.v("CAMERALOG",chk);
            // Converts the 1-based verse extra to an array index. A non-numeric or out-of-range
            // value throws, and the outer catch absorbs it.
            final Integer verseIndex = Integer.parseInt(ver) - 1;
            String text = bookTitles[AppUtils.getBookIndex(boo)];
            if(chk.contentEquals("0")) {
                mainTextView.setText(Html.fromHtml(verseTexts[verseIndex]));
                referenceTextView.setText(String.format("%s %s:%s", text, cap, ver));
            } else {
                // Example: chk "x;3;4;5" selects indices 2, 3 and 4 and produces the reference
                // "cap:3-5". The range logic assumes the numbers are listed in ascending order.
                String[] words = chk.split(";");
                int selb = words.length;
                int verseStart=1;
                String reftext = text + " " + cap + ":";
                // Capping at 8 limits the loop below to indices 1 through 7, so at most seven
                // verses are preselected.
                if(selb > 8) { selb=8; }
                String texto = "";
                int verse=0;
                boolean firstVerse=true;
                for(int x=verseStart;x<selb;x++) {
                    int i =Integer.valueOf(words[x])-1;
                    verseViews[i].setBackgroundColor(Color.LTGRAY);
                    verseSelected[i]=1;
                    texto = texto+" " + verseTexts[i];
                    if(firstVerse) {
                        reftext = reftext + (i+1);
                        verse=i;
                        firstVerse=false;
                    } else {
                        verse++;

                        if(i==verse) {
                            String[] splitted = reftext.split("-");
                            String firstword = splitted[splitted.length-1];
                            String next = String.valueOf(verse);
                            Log.v("CAMERALOG",firstword + " " + next);
                            if(firstword.contentEquals(next)) {

                                int texto1ln = next.length();
                                reftext = reftext.substring(0, reftext.length() - texto1ln) + (i+1);
                            } else {
                                reftext = reftext + "-"+ (i + 1);
                            }
                        } else {
                            reftext = reftext + "," + (i + 1);

                        }
                        verse=i;
                    }
                    Log.v("CAMERALOG",reftext);
                }
                mainTextView.setText(Html.fromHtml(texto));
                referenceTextView.setText(reftext);
            }
            // The requested verse is always highlighted and marked as selected, whichever branch
            // ran above.
            verseViews[verseIndex].setBackgroundColor(Color.LTGRAY);
            verseSelected[verseIndex]=1;
            scrollPending = 1;
            // Scrolling has to wait until the rows are measured and placed. The difference between
            // the verse's and the scroll view's screen y-positions is used as the scroll target,
            // which works because the view has not scrolled yet at that point. scrollPending
            // becomes 0 after the first call, so later layout passes, such as those caused by
            // taps, leave the scroll position alone.
            versesLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Log.v("CAMERALOG",scrollPending.toString());
                            if (scrollPending == 1) {
                                int[] location_1 = new int[2];
                                int[] location_2 = new int[2];

                                verseViews[verseIndex].getLocationOnScreen(location_1);
                                scrollView.getLocationOnScreen(location_2);
                                Log.v("CAMERALOG",location_1[1] + " " + location_2[1]);
                                scrollView.scrollTo(0, location_1[1] - location_2[1]);
                            }
                            scrollPending = 0;
                        }

                    });

        } catch (Exception e) {
        }

    }
    /**
     * Copies the shared text, a newline, the reference, a newline and the app name. The
     * android.text ClipboardManager setText call replaces whatever was on the clipboard.
     */
    protected void copyText() {
        String extraVersion = "\n" + referenceTextView.getText() + "\n";

        extraVersion = extraVersion + getString(R.string.app_name);

        String text = mainTextView.getText() + extraVersion;

        ClipboardManager clipboard = null;
        String clipboardService = Context.CLIPBOARD_SERVICE;
        clipboard = (ClipboardManager)
                getSystemService(clipboardService);
        clipboard.setText(text);

        Snackbar.make(coordinatorLayout,
                getString(R.string.copiarm),
                Snackbar.LENGTH_LONG).show();
    }
    /**
     * Title for each book as returned by AppUtils for the current version; it is indexed by
     * AppUtils.getBookIndex and must be filled before loadVerses runs.
     */
    String[] bookTitles;
    /**
     * The first 16 entries are local colour and gradient resources, and they must stay first
     * because the adapter treats positions below 16 as resource ids. The white entry is built with
     * "1" and all the others with "0"; this value picks the logo variant. Remote entries follow,
     * named "001.jpg" up to one less than the remote config value, so a value of 4 adds three
     * entries and a value of 0 or 1 adds none.
     */
    public List<ImageItem> buildImageList() {
        long number = FirebaseRemoteConfig.getInstance().getLong("intshareimages");
        List<ImageItem> list = new ArrayList<>();
        list.add(new ImageItem(R.color.white, "1",false, "not"));
        list.add(new ImageItem(R.color.black, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_bgrey, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_blue, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_brown, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_cyan, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_default, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_dpurple, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_green, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_indigo, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_lblue, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_orange, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_pink, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_purple, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_red, "0",false, "not"));
        list.add(new ImageItem(R.drawable.degrade_teal, "0",false, "not"));
        for (int i = 1; i < number; i++) {
            String urls2 =
                    String.format("%03d", i) + ".jpg";
            list.add(new ImageItem(1, "0",true, urls2));
        }
        return list;
    }
    /**
     * Scales so that the longer side of the image fits the screen width, and never enlarges.
     * Example on a 1080-pixel-wide screen: a 3000x4000 portrait image gets a factor of 1080/4000 =
     * 0.27, giving a target of 810x1080. calculateInSampleSize then returns 4, so about 750x1000
     * pixels are decoded.
     */
    Bitmap loadScaledBitmap(Uri pictureUri) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(pictureUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream , null, onlyBoundsOptions);
        closeQuietly(inputStream);
        int imageWidth = onlyBoundsOptions.outWidth;
        int imageHeight = onlyBoundsOptions.outHeight;
        float scalingFactor = 1.0f;
        try {
            inputStream = getContentResolver().openInputStream(pictureUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        closeQuietly(inputStream);
        // Portrait images are limited by their height and landscape or square images by their
        // width; in both cases the limit is the screen width.
        if ((imageWidth < imageHeight) && (imageHeight > screenWidth * 1.0f)) {
            scalingFactor = screenWidth * 1.0f / (imageHeight * 1.0f);
        } else if ((imageWidth >= imageHeight) && (imageWidth > (screenWidth * 1.0f))){
            scalingFactor = screenWidth * 1.0f / (imageWidth * 1.0f);
        }
        return decodeSampledBitmap(this, pictureUri,
                (int) (imageWidth * scalingFactor),(int) (imageHeight * scalingFactor));
    }
    /**
     * Builds a chooser that offers every camera app and every image content picker. Each camera
     * intent carries the capture URI as EXTRA_OUTPUT, with an explicit per-package URI grant,
     * because intent flags only cover the intent's data and not extras. The primary entry is the
     * documents UI activity if one is found, and otherwise the last entry. That entry is removed
     * from the extra list so it is not shown twice. With no handlers at all, get(-1) throws.
     */
    public Intent buildShareIntent() {
        final Uri imageUri = getPhotoUri();
        List<Intent> allShareIntents = new ArrayList<Intent>();
        final PackageManager packageManager = getPackageManager();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (imageUri != null) {
                this.getApplicationContext().grantUriPermission(
                        res.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            allShareIntents.add(intent);
        }
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            allShareIntents.add(intent);
        }
        Intent photoPickIntent = allShareIntents.get(allShareIntents.size() - 1);
        for (Intent intent : allShareIntents) {
            if (intent.getComponent().getClassName()
                    .equals("com.android.documentsui.DocumentsActivity")) {
                photoPickIntent = intent;
                break;
            }
        }
        allShareIntents.remove(photoPickIntent);
        Intent chooserIntent = Intent.createChooser(photoPickIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allShareIntents.toArray(new Parcelable[allShareIntents.size()]));
        return chooserIntent;
    }
    /**
     * A null result intent, or one whose action is ACTION_IMAGE_CAPTURE, is treated as a camera
     * capture. In that case the fixed capture-file URI is rebuilt, because the camera wrote to
     * that URI and returns no data URI. Any other intent gives its data URI, which may be null.
     */
    public Uri getImageUri(Intent data) {
        boolean isCamera = true;
        if (data != null) {
            String action = data.getAction();
            isCamera = action != null &&
                    action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return isCamera ? getPhotoUri() : data.getData();
    }

    /**
     * Renders the composed frame into a bitmap and writes it as "toshare.png" in the external
     * cache, where quality 100 has no effect on PNG output. It then offers the file through a
     * FileProvider URI in a share chooser with read access granted. Any failure is only printed.
     */
    protected void shareImage() {
        try {
            View content = findViewById(R.id.shareImage);
            content.setDrawingCacheEnabled(true);
            FrameLayout container = (FrameLayout) findViewById(R.id.shareImage);
            int height = container.getChildAt(0).getHeight();
            int width = container.getChildAt(0).getWidth();

            // Lays the frame out at its first child's size so the drawing cache covers the whole
            // composed image.
            content.layout(0, 0, width, height);
            content.buildDrawingCache(true);
            // Copies the cache bitmap because disabling the drawing cache on the next line
            // releases it.
            Bitmap b = Bitmap.createBitmap(content.getDrawingCache());
            content.setDrawingCacheEnabled(false); // clear drawing cache

            File mediaStorageDir = this.getApplicationContext().getExternalCacheDir();
            File image = new File(mediaStorageDir, "toshare.png");
            Uri uri = FileProvider.getUriForFile(
                    this.getApplicationContext(),
                    this.getApplicationContext().getPackageName() + ".provider",
                                       image);
            FileOutputStream fout = new FileOutputStream(image);

            b.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the frame the same way as shareImage and inserts it into the media store. The
     * reference text becomes the title and the app name becomes the description. The cache is
     * destroyed only after the insert, since the bitmap is not copied.
     */
    protected void saveImage() {
        View content = findViewById(R.id.shareImage);
        content.setDrawingCacheEnabled(true);
        FrameLayout container = (FrameLayout) findViewById(R.id.shareImage);
        int height = container.getChildAt(0).getHeight();
        int width = container.getChildAt(0).getWidth();

        content.layout(0, 0, width, height);
        content.buildDrawingCache(true);
        Bitmap screenshot = content.getDrawingCache();


             MediaStore.Images.Media.insertImage(getContentResolver(), screenshot, referenceTextView.getText().toString(), getString(R.string.app_name));
             Snackbar.make(coordinatorLayout,"Imagem salva",
                     Snackbar.LENGTH_LONG).show();
             content.destroyDrawingCache();
    }
    /**
     * Handles any request code as long as the result is RESULT_OK. When a URI is found, the photo
     * is decoded to screen scale, rotated to match its EXIF orientation, and shown with the white
     * logo and the overlay. When no URI is found, the last capture URI is used without rotation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("CAMERALOG",resultCode + " " + RESULT_OK);
        if (resultCode == RESULT_OK) {
            Log.v("CAMERALOG",getImageUri(data) + " ");

            if (getImageUri(data) != null) {
                pictureUri = getImageUri(data);
                Log.v("CAMERALOG",pictureUri + " ");
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    scaledBitmap = loadScaledBitmap(pictureUri);
                    InputStream input;
                    input = getContentResolver().openInputStream(pictureUri);

                    // EXIF is read from a fresh stream because the decode already consumed the
                    // earlier ones.
                    ExifInterface exif = new ExifInterface(input);
                    closeQuietly(input);
                    // With a default of 0, a missing tag, or any orientation other than the three
                    // rotations, falls to the default branch and the bitmap is used as decoded.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    Bitmap rotatedBitmap;

                    switch(orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotatedBitmap = rotateBitmap(scaledBitmap, 90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotatedBitmap = rotateBitmap(scaledBitmap, 180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotatedBitmap = rotateBitmap(scaledBitmap, 270);
                            break;
                        default:
                            rotatedBitmap = scaledBitmap;


                    }
                    backgroundView.setImageBitmap(rotatedBitmap);
                    logoView.setImageResource(R.drawable.logoshareimagebranco);
                    if(version.contentEquals("kja")) {
                        logoView.setImageResource(R.drawable.logokjabranco);
                    }
                    else if(version.contentEquals("apostolica")) {
                        logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    overlayLayout.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    scaledBitmap = loadScaledBitmap(cameraUri);
                    backgroundView.setImageBitmap(scaledBitmap);
                    logoView.setImageResource(R.drawable.logoshareimagebranco);
                    if(version.contentEquals("kja")) {
                        logoView.setImageResource(R.drawable.logokjabranco);
                    }
                    else if(version.contentEquals("apostolica")) {
                        logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                    }
                    overlayLayout.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Theme selection has to happen before setContentView to apply to the inflated views. The
     * views, and bookTitles, have to be found before loadVerses, because loadVerses adds rows to
     * versesLayout and writes the two text views. Without extras, no verses are loaded. Missing
     * extras fall back to the defaults given here, and a missing "sver" becomes "0", meaning a
     * single verse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", 0);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        noAds = prefs.getBoolean("compra_noads", false);
        themeMode = prefs.getInt("modo", 0);
        version = prefs.getString("versaob",
                getString(R.string.versaob));
        if(themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, false));
        }
        setContentView(R.layout.activity_share_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (AppUtils.lightTema(themeMode)) {
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        }
        this.coordinatorLayout = findViewById(R.id.coordinator);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

        } catch (Exception e) {
        }

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareImage();

            }
        });

        setTitle(getString(R.string.title_activity_share_image));
        recyclerView = (RecyclerView) findViewById(R.id.horizontal_recycler_view);
        imageItems = buildImageList();
        imageAdapter = new ImageAdapter(imageItems, getApplication());
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(ShareImageActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setAdapter(imageAdapter);
        backgroundView = (ImageView) findViewById(R.id.profileBg);
        progressBar =  (ProgressBar) findViewById(R.id.progressBar9);



        insertButton = (ImageButton) findViewById(R.id.insertImagem);
        logoView =     (ImageView) findViewById(R.id.logoshare);

        // Picks the normal logo for the kja and apostolica versions; for any other version the
        // logo from the layout stays.
        if(version.contentEquals("kja")) {
            logoView.setImageResource(R.drawable.logokjanormal);
        }
        else if(version.contentEquals("apostolica")) {
            logoView.setImageResource(R.drawable.logoshareapostolica);
        }
        overlayLayout = (LinearLayout) findViewById(R.id.tltransparente);
        versesLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        mainTextView = findViewById(R.id.textoprincipal);
        referenceTextView = findViewById(R.id.textotitulo);
        bookTitles = AppUtils.getBookNames(version,
                ShareImageActivity.this);
        scrollView = (NestedScrollView) findViewById(R.id.nestedscrollview);
        scrollPending = 0;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            bookId = extras.getString("livrod", "01O");
            chapterId = extras.getString("capd", "01");
            verseId = extras.getString("verd", "01");
            selectedVerse = extras.getString("sver");
            if (selectedVerse == null) {
                selectedVerse = "0";
            }
            loadVerses(bookId, chapterId, verseId, selectedVerse);
        }

        // Tints the up arrow white for non-default themes; requireNonNull throws if the toolbar
        // has no navigation icon.
        if(themeMode >=1) {
            Drawable upArrow = toolbar.getNavigationIcon();
            Objects.requireNonNull(upArrow).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * mutate gives each icon its own drawable state before the tint, so other users of the same
     * resource keep their colours.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share_image, menu);
        if (AppUtils.lightTema(themeMode)) {
            for(int i = 0; i < menu.size(); i++){
                Drawable drawable = menu.getItem(i).getIcon();
                if(drawable == null) {
                    continue;
                }
                drawable.mutate();
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {



            case R.id.copy:
                copyText();
                return true;
            // Saving happens only when both storage permissions are already granted; otherwise
            // they are requested and the user must choose save again.
            case R.id.save:
                if (hasStoragePermissions()) {

                   saveImage();

                } else {
                    requestStoragePermissions();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Request 23 only reports the first result in a Snackbar. Request 107 rechecks
     * pendingPermissions and adds those still refused to deniedPermissions. When the system says a
     * rationale should be shown, an alert whose OK button asks again under 107 is displayed. A
     * null pendingPermissions is absorbed by the catch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Snackbar.make(this.coordinatorLayout,
                        R.string.permision_available_storage,
                        Snackbar.LENGTH_SHORT).show();
            } else {

                Snackbar.make(this.coordinatorLayout,
                        R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        }
        if(requestCode == 107) {
            try {
                for (String perms : pendingPermissions) {
                    if (!isPermissionGranted(perms)) {
                        deniedPermissions.add(perms);
                    }
                }
            } catch(Exception e) {

            }
            if (deniedPermissions.size() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String message = "These permissions are mandatory for the application. " +
                            "Please allow access.";
                    if (shouldShowRequestPermissionRationale(deniedPermissions.get(0))) {
                        showAlert(message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            deniedPermissions.toArray(new String[deniedPermissions.size()]),
                                            107
                                    );
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Restores the last accepted image URI saved by onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.pictureUri = savedInstanceState.getParcelable("pic_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pic_uri", pictureUri);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The toolbar's up button behaves exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    /**
     * Inner, non-static adapter, so its click handlers can write straight to the activity's logo,
     * background, overlay and progress bar views and read the version field. baseUrl is the prefix
     * for remote thumbnails and full images.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
        String baseUrl = "";
        List<ImageItem> items = Collections.emptyList();
        Context context;

        public ImageAdapter(List<ImageItem> horizontalList, Context c) {
            items = horizontalList;
            context = c;
            baseUrl = AppUtils.getBaseUrl();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView    titleView;
            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imageview);
                titleView = (TextView) itemView.findViewById(R.id.txtview);

            }
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            try {
                // Positions below 16 are the local resources from buildImageList. Later positions
                // load a small image from "/fundoshare/mini/" under baseUrl, with the brown
                // gradient shown while loading and on error.
                if (position < 16) {
                    holder.imageView.setImageResource(items.get(position).imageId);
                } else {

                    Picasso.get()
                            .load(baseUrl + "/fundoshare/mini/" + items.get(position).url)
                            .placeholder(R.drawable.degrade_brown)
                            .error(R.drawable.degrade_brown)
                            .into(holder.imageView);
                    }
            } catch(Exception e){


            }

            holder.titleView.setText(items.get(position).txt);

            // A "0" entry selects the white logo variant and anything else the dark one. The
            // entry's flag shows or hides the overlay. Example: the white entry at position 0 gets
            // the dark logo and a hidden overlay, while a remote entry gets the white logo and a
            // visible overlay. Remote backgrounds load from "/fundoshare/full/", with the progress
            // bar hidden again on both success and error.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tipologo = items.get(position).txt.toString(); //<-- Type of logo
                    Boolean transId = items.get(position).transId; //<-- Transparent flag
                    if(tipologo.contentEquals("0")) {
                        logoView.setImageResource(R.drawable.logoshareimagebranco);
                        if(version.contentEquals("kja")) {
                            logoView.setImageResource(R.drawable.logokjabranco);
                        }
                        else if(version.contentEquals("apostolica")) {
                            logoView.setImageResource(R.drawable.logoshareapostolicabranco);
                        }
                    }
                    else {
                        logoView.setImageResource(R.drawable.logoshareimage);
                        if(version.contentEquals("kja")) {
                            logoView.setImageResource(R.drawable.logokjanormal);
                        }
                        else if(version.contentEquals("apostolica")) {
                            logoView.setImageResource(R.drawable.logoshareapostolica);
                        }
                    }

                    if(transId) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }
                    else {
                        overlayLayout.setVisibility(View.INVISIBLE);
                    }
                    try {
                        if (position < 16) {
                            backgroundView.setImageResource(items.get(position).imageId);
                        } else {
                            try {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e) {

                            }
                            Picasso.get()
                                    .load(baseUrl + "/fundoshare/full/" + items.get(position).url)
                                    .placeholder(R.drawable.degrade_brown)
                                    .error(R.drawable.degrade_brown)
                                    .into(backgroundView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                            catch (Exception a) {

                                            }
                                        }
                                    });


                        }
                    }
                    catch(Exception e) {

                    }

                }
            });

        }

        /**
         * Inflates without attaching, because RecyclerView adds the item view to the parent
         * itself.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.vertical_menu, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
    /**
     * With read access already granted, opens the camera-or-gallery chooser under request code
     * 200, and onActivityResult handles the result. Otherwise, from API 23 upward, it requests the
     * missing permissions under 107 and does not open the chooser, so the user must try again
     * after granting.
     */
    public void takePicture(View view) {

        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            startActivityForResult(buildShareIntent(), 200);
        } else {
            permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            pendingPermissions = findMissingPermissions(permissionList);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (pendingPermissions.size() > 0) {
                    requestPermissions(pendingPermissions.toArray(new
                                    String[pendingPermissions.size()]),
                            107);
                }
            }
        }
    }
}

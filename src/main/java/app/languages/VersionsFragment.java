/*
 * Shows the Bible versions from a string-array resource plus any sqlite_ files in the app's
 * external versions folder, marks each as installed or online only, and lets the user turn on a
 * split screen with a second installed version. onCreateView parses each entry into parallel
 * arrays, then copies only installed entries into the adapter data and into the displayNames,
 * versionCodes and versionNames lists that the picker dialog reads. A pick calls openSplitVersion,
 * which unpacks the chosen file as the second.split database, records it in the Options
 * preferences and reopens the main screen. The item click listener set here only checks read
 * storage permission, and a granted result replays that click.
 */
package app.languages;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import app.bible.ui.AppUtils;
import app.bible.ui.CardItem2;
import app.bible.ui.VersionListAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Built through newInstance, which supplies the section number; the view and all version state are
 * built in onCreateView, not in onCreate.
 */
public class VersionsFragment extends Fragment {
  /**
   * Request codes sent with requestPermissions and matched in onRequestPermissionsResult, so the
   * two must stay distinct.
   */
  private static final int REQUEST_READ_STORAGE = 0;
  private static final int REQUEST_WRITE_STORAGE = 1;
  final String logTag = "maintag";
  /**
   * Preferences file Options and its single editor, both set in onCreateView; every write in this
   * class goes through this editor and is committed at once.
   */
  private SharedPreferences sharedPreferences;
  private SharedPreferences.Editor editor;
  /**
   * Index of the parsed entry whose code matches the saved main version; it stays 0 when nothing
   * matches, so the version 1 label then shows the first entry.
   */
  int savedVersionIndex;
  int currentVersionIndex;
  private ViewGroup container;
  RecyclerView myList;
  boolean splitDirty;
  /**
   * Parallel lists holding installed versions only; one picker position indexes all three, so they
   * must always be added to together.
   */
  List<String> displayNames;
  List<String> versionCodes;
  List<String> versionNames;
  Button downloadButton;
  private FirebaseAuth mAuth;
  /**
   * Static, so all instances share it, and each onCreateView replaces it with a new list.
   */
  private static List<CardItem2> itemsData;
  int selectedVersionIndex;
  String selectedVersion;
  Integer versionIndex;
  View rootView;
  TextView languageTextView1;
  TextView languageTextView2;
  Integer currentNightMode;
  boolean splitActive;
  Integer[] files;
  /**
   * Adapter position of the last tapped row, kept so a granted permission can replay that click.
   */
  int mPosition;
  private Context super_context;
  VersionListAdapter versionListAdapter;
  BackupManager bm;
  int versionCount;
  LinearLayout linearSplitScreen;
  String[] abbreviations;
  String[] versionLanguage;
  String[] versionName;
  String[] versionLabel;
  private static final String ARG_SECTION_NUMBER = "section_number";
  int sectionNumber = 1;

  public VersionsFragment() {
  }

  public static VersionsFragment newInstance(int sectionNumber) {
    VersionsFragment fragment = new VersionsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, sectionNumber);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // getArguments() is null when the fragment was not made through newInstance, and this line
    // then throws; a missing key gives 1.
    sectionNumber = args.getInt(ARG_SECTION_NUMBER, 1);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Unpacks a gzip version file into the second.split database and switches the app to split
   * screen. An op of 1 reads the bundled asset named by R.string.db_name; any other value reads
   * ver + ".jpg" from the external versions folder. showVersionPicker passes the list position
   * plus one, so picking the first entry gives op 1 and uses the asset. Needs onCreateView to have
   * set editor, sharedPreferences and bm first.
   */
  private void openSplitVersion(int op, String ver, String name) {
    InputStream myInput = null;
    OutputStream myOutput = null;
    try {
      if (op == 1) {
        myInput = getActivity().getAssets().open(getString(R.string.db_name));
      } else
        myInput = new FileInputStream(getActivity().getExternalFilesDir(null).getPath() + "/" + getActivity().getPackageName() + "/versions/" + ver + ".jpg");

      // Every source is read as gzip; data that is not gzip makes this constructor throw an
      // IOException, which lands in the catch below.
      GZIPInputStream inp = new GZIPInputStream(myInput);
      myInput = inp;

      String packagename = getActivity().getFilesDir().getPath();
      // The databases directory is taken as a sibling of the files directory: a files path of
      // /x/app/files gives /x/app/databases/, and second.split there is overwritten on each call.
      String outFileName = packagename.substring(0, packagename.lastIndexOf("/")) + "/databases/";

      String fileName = outFileName + "second.split";

      myOutput = new FileOutputStream(fileName);

      byte[] buffer = new byte[1024];
      int length;
      // read returns -1 at end of stream, which ends the copy loop.
      while ((length = inp.read(buffer)) > 0) {
        myOutput.write(buffer, 0, length);
      }

      myOutput.flush();
      myOutput.close();
      inp.close();
      new File(outFileName).listFiles();
      // Preferences change only after the copy finished without error, so a failed copy keeps the
      // earlier split choice; dataChanged asks the backup service to back up the changed data.
      editor.putString("versaosplitCOD", ver);
      editor.putString("versaosplitNAME", name);
      editor.putBoolean("split", true);
      editor.commit();
      bm.dataChanged();
      // Reopen the main screen to show the split view
      Integer menu = sharedPreferences.getInt("escolheumenu", 1);
      Intent intent = new Intent(getActivity(), YourAppMainActivity.class);
      if (menu == 1)
        intent = new Intent(getActivity(), YourAppMainActivityDrawer.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("classw", "splitscreen");
      startActivity(intent);
    } catch (Exception e) {
      // Any failure while opening, copying or saving shows the download error; the inner catch
      // drops a failure of the snackbar itself, such as when the fragment has no view.
      try {
        Snackbar.make(getView(), getActivity().getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
      } catch (Exception ex) {
      }
    } finally {
      // After success both streams are already closed and closing again does nothing; after a
      // failure this releases whatever was opened.
      closeQuietly(myInput);
      closeQuietly(myOutput);
    }
  }

  /**
   * Skips null and ignores IOException, so cleanup in finally never throws.
   */
  private static void closeQuietly(Closeable c) {
    if (c == null) return;
    try {
      c.close();
    } catch (IOException ignored) {
    }
  }

  public void showVersionPicker() {
    // The dialog lists displayNames, so only installed versions are offered; the clicked index
    // selects the matching code and name.
    CharSequence[] items = displayNames.toArray(new CharSequence[displayNames.size()]);
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.lang_slide2_2versions_dialog));
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
        Log.v("Plano: Cliquei em:", item + " " + versionCodes.get(item));
        openSplitVersion(item + 1, versionCodes.get(item), versionNames.get(item));
      }
    });
    builder.show();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    // Reads saved state from Options: modo 1 turns icons white, split restores the switch, and
    // versaob names the main version, defaulting to R.string.versaob.
    this.container = container;
    super_context = getActivity();
    bm = new BackupManager(super_context);
    sharedPreferences = getActivity().getSharedPreferences("Options", Context.MODE_PRIVATE);
    editor = sharedPreferences.edit();
    currentNightMode = sharedPreferences.getInt("modo", 0);
    splitActive = sharedPreferences.getBoolean("split", false);
    selectedVersion = sharedPreferences.getString("versaob", getString(R.string.versaob));
    versionIndex = 0;
    mPosition = 0;
    currentVersionIndex = 0;
    splitDirty = false;

    // Appends this class name to a counted list in preferences: with tfragment_size at 2 it writes
    // tfragment_2 and stores 3.
    int tfragment = sharedPreferences.getInt("tfragment_size", 0);
    editor.putString("tfragment_" + tfragment, getClass().getSimpleName());
    tfragment += 1;
    editor.putInt("tfragment_size", tfragment);
    editor.commit();

    rootView = inflater.inflate(R.layout.fragment_lang_new_2, container, false);
    mAuth = FirebaseAuth.getInstance();

    // Each resource entry has the form code;label;name;language.
    List<String> versionsListString = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.pref_lang_new)));
    File pathName = getActivity().getExternalFilesDir(null);
    // listFiles returns null when the versions folder does not exist, and then only resource
    // entries are shown.
    File[] list = new File(pathName, "/" + getActivity().getPackageName() + "/versions/").listFiles();
    boolean flag = false;
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        File file = list[i];
        Log.v("Sqlite", file.getName());
        if (file.getName().startsWith("sqlite_")) {
          Log.v("Sqlite", "Entrei para atualizar Sqlite");
          // The flag adds a single Sqlite header entry before the first sqlite_ file, however many
          // such files exist.
          if (!flag) {
            flag = true;
            versionsListString.add("0;Sqlite;0;Sqlite");
          }
          // Drops the last four characters of the file name and, for the label, the
          // seven-character sqlite_ prefix: sqlite_abc.ext gives code sqlite_abc, label Bíblia
          // Sqlite: abc, name sqlite_abc and language Sqlite.
          versionsListString.add(file.getName().substring(0, file.getName().length() - 4) + ";Bíblia Sqlite: " + file.getName().substring(7, file.getName().length() - 4) + ";" + file.getName().substring(0, file.getName().length() - 4) + ";Sqlite");
        }
      }
    }

    String[] versions = new String[versionsListString.size()];
    versionsListString.toArray(versions); // from list to array
    versionCount = versions.length;
    versionLabel = new String[versionCount];
    abbreviations = new String[versionCount];
    files = new Integer[versionCount]; // 0-apenas na rede, 1-instalada
    versionName = new String[versionCount];
    versionLanguage = new String[versionCount];

    for (int i = 0; i < versionCount; i++) {
      // Each entry needs at least four semicolon-separated fields, or the reads below throw
      // ArrayIndexOutOfBoundsException.
      String[] temparray = versions[i].split(";");
      versionLabel[i] = temparray[1];
      abbreviations[i] = temparray[0];
      versionName[i] = temparray[2];
      versionLanguage[i] = temparray[3];
      if (abbreviations[i].contentEquals(selectedVersion)) {
        savedVersionIndex = i;
        selectedVersionIndex = i;
      }
      // An entry counts as installed when code.jpg exists in the versions folder; the entry at
      // index 1 counts as installed even without that file.
      if (!new File(pathName, "/" + getActivity().getPackageName() + "/versions/" + abbreviations[i] + ".jpg").exists() && (i != 1)) {
        files[i] = 0;
      } else {
        files[i] = 1;
      }
    }

    myList = rootView.findViewById(R.id.myList);
    myList.setItemAnimator(new DefaultItemAnimator());

    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
    mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    itemsData = new ArrayList<>();

    displayNames = new ArrayList<>();
    versionCodes = new ArrayList<>();
    versionNames = new ArrayList<>();

    for (int i = 0; i < versionLabel.length; i++) {
      CardItem2 item = new CardItem2();
      item.name = versionLabel[i];
      item.label = abbreviations[i];
      item.description = versionName[i];
      item.link = versionLanguage[i];
      item.key = String.valueOf(i);
      // Entries not installed, other than code acf, get the cloud icon, or the accent-tinted save
      // icon when they are the saved main version; the rest get the save icon, accent-tinted when
      // selected and white in night mode otherwise.
      if ((files[i] != 1) && (!"acf".contentEquals(abbreviations[i]))) {
        Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_cloud_download_black_24dp, getContext().getTheme());
        if (currentNightMode == 1) {
          drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        if (abbreviations[i].contentEquals(selectedVersion)) {
          drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
          drawable.setColorFilter(AppUtils.getThemeColor(super_context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);
          mLayoutManager.scrollToPositionWithOffset(i, 0);
          currentVersionIndex = i;
        }
        item.icon = drawable;
      } else {
        final Drawable drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
        if (currentNightMode == 1)
          drawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
        if (abbreviations[i].contentEquals(selectedVersion)) {
          final Drawable drawable2 = VectorDrawableCompat.create(getResources(), R.drawable.ic_save_black_24dp, getContext().getTheme());
          drawable2.setColorFilter(AppUtils.getThemeColor(super_context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP);
          mLayoutManager.scrollToPositionWithOffset(i, 0);
          currentVersionIndex = i;
          item.icon = drawable2;
        } else
          item.icon = drawable;
      }
      // The person icon is filled when a Firebase user is signed in and outlined otherwise.
      final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

      Drawable drawableproceed = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_outline_black_24dp, getContext().getTheme());
      if (user != null) {
        Log.v("Versoes", "user: Entrei: " + user);
        drawableproceed = VectorDrawableCompat.create(getResources(), R.drawable.ic_person_black_24dp, getContext().getTheme());
      }
      if (currentNightMode == 1)
        drawableproceed.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
      item.iconAlt = drawableproceed;

      item.total = 4;
      // Only installed entries reach the adapter and picker lists, so their positions can differ
      // from the indices of the parsed arrays.
      if (files[i] == 1) {
        itemsData.add(item);
        displayNames.add(versionLabel[i] + " - " + versionName[i]);
        versionCodes.add(abbreviations[i]);
        versionNames.add(versionName[i]);
      }
    }

    myList.setLayoutManager(mLayoutManager);
    versionListAdapter = new VersionListAdapter(itemsData, super_context, new VersionListAdapter.OnItemClickListener() {
      @Override
      public void onItemAction(View v, int position) {
        try {

          // Saved before any request so onRequestPermissionsResult can click the same row again;
          // the check runs only on API 23 and above, and exceptions are dropped.
          mPosition = position;

          int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
          if ((permissionCheck != PackageManager.PERMISSION_GRANTED) && (Build.VERSION.SDK_INT >= 23))
            requestStoragePermission();
        } catch (Exception e) {
        }
      }
    });

    try {
      myList.setAdapter(versionListAdapter);
    } catch (Exception ex) {
    }

    linearSplitScreen = rootView.findViewById(R.id.selecionaversoes);
    languageTextView1 = rootView.findViewById(R.id.selecionaversoes1);
    languageTextView2 = rootView.findViewById(R.id.selecionaversoes2);

    languageTextView1.setText(getString(R.string.version) + " 1 - " + versionName[savedVersionIndex]);
    languageTextView2.setText(getString(R.string.version) + " 2 - " + sharedPreferences.getString("versaosplitNAME", "---"));

    LinearLayout l2v = rootView.findViewById(R.id.linear2version);
    l2v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showVersionPicker();
      }
    });

    // The switch is checked before its listener is attached, so restoring saved state does not
    // open the picker. Turning it on only opens the picker and split becomes true once
    // openSplitVersion succeeds; turning it off clears split at once.
    final SwitchCompat switch1 = rootView.findViewById(R.id.switch1);
    if (splitActive) {
      linearSplitScreen.setVisibility(View.VISIBLE);
      switch1.setChecked(true);
    }
    switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          linearSplitScreen.setVisibility(View.VISIBLE);
          showVersionPicker();
        } else {
          linearSplitScreen.setVisibility(View.GONE);
          editor.putBoolean("split", false);
          editor.commit();
          bm.dataChanged();
        }
      }
    });
    return rootView;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Shows an indefinite rationale snackbar whose OK action asks for read storage when a rationale
   * is due, and asks directly otherwise; the answer arrives with REQUEST_READ_STORAGE.
   */
  public void requestStoragePermission() {
    Log.i("Versoes", "STORAGE permission has NOT been granted. Requesting permission.");

    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

      Log.i("Versoes", "Displaying Storage permission rationale to provide additional context.");

      Snackbar.make(getView(), R.string.permission_storage_vrationale,
          Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.changelog_ok_button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Request the permission
              try {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);
              } catch (Exception ex) {
                Log.i("Versoes", ex.toString());
              }
            }
          })
          .show();
    } else {
      // Request the permission. The result will be received in onRequestPermissionsResult(...)
      requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
          REQUEST_READ_STORAGE);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    Log.i("Versoes", "Entrei no onRequestPermissionsResult. " + requestCode);
    if (requestCode == REQUEST_READ_STORAGE) {
      Log.i("Versoes", "Received response for Storage permission request.");

      // Check if the only required permission has been granted
      if ((grantResults.length == 1)
          && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

        Log.i("Versoes", "Storage permission has now been granted. Showing preview.");
        Snackbar.make(getView(), R.string.permision_available_vstorage,
            Snackbar.LENGTH_SHORT).show();
        // Repeat the click on the item that asked for the permission
        RecyclerView.ViewHolder holder = myList.findViewHolderForAdapterPosition(mPosition);
        // findViewHolderForAdapterPosition returns null when that row is not laid out, and the
        // click is then skipped.
        if (holder != null)
          holder.itemView.performClick();

      } else {
        Log.i("Versoes", "Storage permission was NOT granted.");
        Snackbar.make(getView(), R.string.permissions_not_granted,
            Snackbar.LENGTH_SHORT).show();

      }
    } else if (requestCode == REQUEST_WRITE_STORAGE) {
      Log.i("Versoes", "Received response for FSTORAGE permissions request.");

      // A granted write permission clicks downloadButton; any exception from that click is
      // ignored.
      if ((grantResults.length == 1)
          && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        Snackbar.make(getView(), R.string.permision_available_fstorage,
            Snackbar.LENGTH_SHORT).show();
        try {
          downloadButton.performClick();
        } catch (Exception ex) {
        }
      } else {
        Log.i("Versoes", "Contacts permissions were NOT granted.");
        Snackbar.make(getView(), R.string.permissions_not_granted,
            Snackbar.LENGTH_SHORT).show();
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}

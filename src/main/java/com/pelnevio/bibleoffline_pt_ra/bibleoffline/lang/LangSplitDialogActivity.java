/*
 * Builds a dialog list of Bible versions from a string-array resource plus any files starting with
 * "sqlite_" in the app's external versions folder, where each entry is a semicolon-separated
 * code;name;detail;kind record. A record is kept only when a matching ".jpg" file exists or it
 * sits at index 1. The visible titles and the parallel code and description lists share one order,
 * so a click position indexes all three. A click gunzips the chosen source into "second.split" in
 * the databases directory, saves the choice in preferences and reopens the main screen in
 * split-screen mode, and any failure shows a Snackbar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

/****
 * Activity shown as a dialog. It lists the available Bible versions; when the
 * user selects one, it is unpacked as the split-screen database and the main
 * screen is opened again.
 */
public class LangSplitDialogActivity extends Activity{

	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;
	private BackupManager backupManager;
	Integer mode;

    /**
     * titles, versionKeys and versionDescriptions are parallel lists: the same index always refers
     * to the same visible row.
     */
    List<String> titles;
    List<String> versionKeys;
    List<String> versionDescriptions;
    /**
     * These arrays are indexed by position in the full record list, including records that end up
     * hidden.
     */
    String[] names;
    String[] codes;
    String[] kinds;
    String[] details;
    Integer[] availability;
    int count;
    /**
     * Both are set to the record whose code equals the saved main version; if no record matches,
     * both stay at the int default of 0.
     */
    int selectedIndex;
    int savedIndex;
    int offset;
    int lastIndex;
    boolean cancelled;
    Integer initialIndex;
    boolean splitInstalled;
    String selectedVersion;

    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		backupManager = new BackupManager(this);
		preferences = getSharedPreferences("Options", 0);
		preferencesEditor = preferences.edit();
		mode = preferences.getInt("modo",0);
		splitInstalled = preferences.getBoolean("split", false);
		selectedVersion = preferences.getString("versaob", getString(R.string.versaob));
		initialIndex = 0; offset = 0; lastIndex = 0; cancelled = false;
		if (mode>= 1) {
			setTheme(AppUtils.getDialogThemeId(mode, true));
		}
		setContentView(R.layout.activity_lang_split_dialog);
		TextView title = (TextView) findViewById(R.id.TitleColor);
		title.setTextColor(AppUtils.getThemeColor(this, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
        if (mode ==1 || mode ==15) {
            LinearLayout manualSplitActivity = (LinearLayout) findViewById(R.id.linearSplitLayout);
            manualSplitActivity.setBackgroundColor(-16777216);
        }

		// The list is copied into an ArrayList because Arrays.asList returns a fixed-size list,
		// and the add calls below would throw on it.
		List<String> items = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.pref_lang_new)));

        boolean findsql=false;
        File path = getExternalFilesDir(null);
        File externalFile = new File(path, "/"+ getPackageName()+"/versions/");
        // listFiles returns null when the directory is missing or unreadable, hence the null
        // check.
        File list[] = externalFile.listFiles();
        if (list != null) {
            for( int i=0; i< list.length; i++)
            {
                File file = list[i];
                Log.v("Sqlite",file.getName());
                if (file.getName().startsWith("sqlite_")) {
                    Log.v("Sqlite","Entrei para atualizar Sqlite");
                    // A single header record is added before the first matching file only, not
                    // once per file.
                    if (!findsql) {
                        findsql=true;
                        items.add("0;Sqlite" +
                                ";0;Sqlite");
                    }
                    // Drops the last four characters of the file name. For example,
                    // "sqlite_abcd.dat" gives the code "sqlite_abcd" and the label "Bíblia Sqlite:
                    // abcd" (substring from 7 skips the "sqlite_" prefix), and the code is
                    // repeated as the detail field.
                    String nomelimpo = file.getName().substring(0, file.getName().length() - 4);
                    items.add(file.getName().substring(0, file.getName().length() - 4) + ";Bíblia Sqlite: " +
                            file.getName().substring(7, file.getName().length() - 4) + ";" +
                            nomelimpo +
                            ";Sqlite");
                }
            }
        }

        //listaitens
		String[] languagelist = items.toArray(new String[items.size()]);
		count = languagelist.length;
		names =  new String[count];
		codes =  new String[count];
		availability = new Integer[count];
        details = new String[count];
        kinds = new String[count];

		//região separar nomes códigos e disponibilidade de arquivo compactado JPG
		for (int j=0;j<count;j++){
			// Each record needs at least four fields; a shorter one makes the indexing below throw
			// ArrayIndexOutOfBoundsException.
			String[] chiper = languagelist[j].split(";");
			names[j] = chiper[1];
			codes[j] = chiper[0];
            details[j] = chiper[2];
            kinds[j] = chiper[3];
			if (codes[j].contentEquals(selectedVersion)) {selectedIndex = j;savedIndex = j;};
			// A record is available when its compressed file exists in the versions folder, and
			// index 1 is shown whether or not that file exists.
			if (!new File(path, "/"+ getPackageName()+"/versions/"+codes[j]+".jpg").exists() && j!=1) {availability[j]=0;} else {availability[j]=1;}
		}
        //endregion

		this.titles = new ArrayList<String>();
        this.versionKeys = new ArrayList<String>();
        this.versionDescriptions = new ArrayList<String>();
		for (int j=0;j<names.length;j++){
			if (availability[j]==1) {
			 titles.add(names[j]+" - "+details[j]);
             versionKeys.add(codes[j]);
             versionDescriptions.add(details[j]);}
		}
		String[] items2 = titles.toArray(new String[titles.size()]);
		ListView lv = (ListView) findViewById(R.id.listview);
		 lv.setAdapter(new HighlightArrayAdapter(this.getApplicationContext(),
				R.layout.list_pesquisa_dialog,
				 R.id.listview,
				items2)) ;  
		    // enables filtering listview
		      lv.setTextFilterEnabled(true); 
		      
		      //locate item in the found list
		      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		          @Override
		          public void onItemClick(AdapterView<?> parent,
		              final View view, int position, long id) {
			       // position+1 makes the first visible row kind 1, which reads the bundled asset;
			       // every other row reads code + ".jpg" from the external versions folder.
			       downloadVersion(position+1, versionKeys.get(position),versionDescriptions.get(position));
		        }
		      });
	}

    /**
     * Inflates a new row view on every call (convertView is ignored), sets the "name - detail"
     * text, then applies the highlight and bold spans.
     */
    private class HighlightArrayAdapter extends ArrayAdapter<String> {

        String[] items;
        LayoutInflater inflater;
        public HighlightArrayAdapter(Context context, int resource,
                int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
            items = objects;
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final View v = inflater.inflate(R.layout.list_pesquisa_dialog, null, false);
            TextView theTextView = (TextView) v.findViewById(R.id.listview);
            theTextView.setText(items[position]);
            // Every occurrence of a fixed term in the row text is colored red.
            Spannable sb = highlightMatches(theTextView.getText().toString(), "janedoe", Color.RED);
            // The bold span covers the text up to the first hyphen, which is the name part. If the
            // text has no hyphen, indexOf returns -1, setSpan throws, and the catch leaves the row
            // without bold.
            try {sb.setSpan(
            		/* what to set */ new StyleSpan(Typeface.BOLD),
            	        /* start     */ 0,
                /* end       */ theTextView.getText().toString().indexOf("-"),
            	        /* flags     */ Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);} catch (Exception e) {}
            theTextView.setText(sb);
            return v;
        }
    }
    
    /**
     * Matching is case- and accent-insensitive because both strings are lower-cased and stripped
     * of diacritics, while the spans go on the original text. lastIndex jumps past each match, so
     * matches never overlap: for "Ávila" and "avila", both become "avila" and the span covers
     * positions 0–5.
     */
    private Spannable highlightMatches(String source, String match, int color) {
        Spannable spannable = new SpannableString(source);
        // find all matches in the source string and flag spans
        String srcLower = this.removeAccents(source.toLowerCase());
        String matchLower = this.removeAccents(match.toLowerCase());
        int index = -1;
        int lastIndex = 0;
        while ((index=srcLower.indexOf(matchLower,lastIndex))>=0) {
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            spannable.setSpan(span, index, index + match.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastIndex = index + match.length();
        }
        return spannable;
    }

    private void downloadVersion(int kind, String code, String description) {
		try {
            InputStream ifs;
            if (kind == 1) {
                ifs = this.getApplicationContext().getAssets().open(getString(R.string.db_name));
            } else {
                ifs = new FileInputStream(getExternalFilesDir(null).getPath() + "/" + getPackageName() + "/versions/" + code + ".jpg");
            }
            GZIPInputStream gzipIn = null;
            OutputStream fos = null;
            try {
		    gzipIn =  new GZIPInputStream(ifs);
			String files = getFilesDir().getPath(); //nome do package pré feito
            // The parent of the files directory is the app's data directory, so "<app dir>/files"
            // becomes "<app dir>/databases/".
            String pack = files.substring(0, files.lastIndexOf("/"));
            String newfiles = pack + "/databases/";
            String splitPath = newfiles+"second.split";
			// Any existing second.split is overwritten.
			fos = new FileOutputStream(splitPath);
		    byte[] buffer = new byte[1024];
		    int len;
		    // read returns -1 at end of stream, so the loop stops on any non-positive count.
		    while((len=gzipIn.read(buffer))>0){
		      fos.write(buffer, 0, len);
            }
		    fos.flush();
		    fos.close();
		    gzipIn.close();
			File split = new File(newfiles);
			split.listFiles();
			// Code, description and the split flag are committed before backupManager.dataChanged,
			// so a later backup sees the new values.
			preferencesEditor.putString("versaosplitCOD", code);
			preferencesEditor.putString("versaosplitNAME", description);
			preferencesEditor.putBoolean("split",true);
			preferencesEditor.commit();
			backupManager.dataChanged();
			// The default value 1 selects the drawer-based main activity; any other value opens
			// the plain one.
			Integer typemenu = preferences.getInt("escolheumenu",1);
			Intent intent= new Intent(this, YourAppMainActivity.class);
			if (typemenu ==1) {intent = new Intent(this, YourAppMainActivityDrawer.class);}
			// CLEAR_TOP removes any activities above an existing instance of the main screen, and
			// the "classw" extra tells it to open in split-screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("classw", "splitscreen");
			startActivity(intent);
            } finally {
                // Closes whatever is still open on both the success and failure paths; errors from
                // closing an already-closed stream are ignored.
                try { if (fos != null) fos.close(); } catch (Exception ex) {}
                try { if (gzipIn != null) gzipIn.close(); ifs.close(); } catch (Exception ex) {}
            }
		} catch (Exception e) {
		// Any failure in opening, unpacking or writing ends up here as a long Snackbar, and even a
		// failure to show the Snackbar is caught.
		try{Snackbar.make(findViewById(android.R.id.content), 
    			getString(R.string.errodown),Snackbar.LENGTH_LONG).show();} catch (Exception ex2) {}
		}
	}
    private String removeAccents(String text) {
        // NFD decomposition splits accented letters into a base letter plus combining marks, and
        // the regex then deletes the marks, so "ção" becomes "cao".
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        String cleansed = normalized.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
        return cleansed;
    }
}

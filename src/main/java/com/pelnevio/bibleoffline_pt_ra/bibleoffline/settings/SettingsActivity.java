/*
 * Hosts the app's settings screen as a header-based preference activity whose one accepted custom
 * fragment, GeneralPreferenceFragment, shows the general preferences and an optional banner ad.
 * Two stores are kept in step. The default SharedPreferences back the on-screen widgets under keys
 * prefixed NEW_, and the private "Options" store holds int, float and boolean flags under the
 * unprefixed names. On early visits the fragment copies Options values into the NEW_ keys once,
 * guarded by the novo_push and nova_config flags; after that the static changeListener writes each
 * edit back into Options, updates push topics and local push schedules, and may restart the main
 * screen. The static backupManager, prefs and prefsEditor are shared by the activity, the fragment
 * and the listener, and each entry point reassigns them before use.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.resources.CustomListPreference;
import com.pelnevio.bibleoffline_pt_ra.android.resources.SeekBarPreference;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.messaging.FirebaseMessaging;

import app.bible.ui.AppUtils;

import java.util.List;
import java.util.Locale;

import base.BasePreferenceActivity;

public class SettingsActivity extends BasePreferenceActivity {

    /**
     * Static so the static changeListener can reach them; onCreate here, the fragment's onCreate
     * and onCreateView, and every listener call overwrite them, so whichever ran last owns them,
     * though all point at the same "Options" file.
     */
    private static BackupManager backupManager;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Read once from Options in onCreate; "modo" counts as 0 when it was never stored.
     */
    Integer modoValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(SettingsActivity.this);
        // Mode 0 is MODE_PRIVATE; "Options" is the same file the listener and the fragment write,
        // so all three work on one store.
        prefs = getSharedPreferences("Options", 0);
        prefsEditor = prefs.edit();

        modoValue = prefs.getInt("modo", 0);


        setupActionBar();
    }

    /**
     * Sets up the action bar.
     */
    private void setupActionBar() {

        // Once the home arrow is shown, a tap on it reaches onMenuItemSelected with
        // android.R.id.home.
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }



    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Headers and the selected fragment appear side by side only on extra-large screens;
        // elsewhere the header list and the fragment are shown as separate screens.
        return isLargeScreen(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen.
     */
    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout and compares them with the XLARGE constant, so a
        // large screen (size 3) gives false and an xlarge screen (size 4) gives true.
        return
                (context.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK)
                        >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Each header in R.xml.pref_headers names a fragment class, which must pass
        // isValidFragment before it is shown.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Matching is by fully qualified class name, so renaming or moving a fragment class also
        // requires listing its new name here.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }


    /**
     * A preference value change listener that stores the new value in the
     * "Options" preferences and updates the summary where applicable.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener()
    {
        // Serves every bound preference. Each key check below is an independent if, so at most one
        // matches a given key, and the type-based chain at the end then runs for every preference
        // to refresh list summaries. Returning true lets the framework persist newValue into the
        // default store after this method returns, so during the call the default store still
        // holds the old value of the preference being changed.
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // String form of the new value, used by the seek bar and list branches, which parse it
            // or look it up among the list's entry values.
            String candidate = newValue.toString();
            Context context = preference.getContext();

            // Reacquires the shared statics from this preference's context, so the writes below do
            // not depend on which lifecycle method set them last.
            backupManager = new BackupManager(preference.getContext());
            prefs = preference.getContext().getSharedPreferences("Options", 0);
            prefsEditor = prefs.edit();

            // The default store behind the widgets; below it is read only for NEW_pushdayF when
            // another list preference changes.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
            SharedPreferences.Editor mEditor = mPrefs.edit();

            // Switch values arrive as Boolean, so the casts in this and the following key branches
            // assume two-state preferences. Turning this switch on forces modo to 1; turning it
            // off restores the value kept under modo2, or 0 if absent, e.g. modo2 = 3 and switch
            // off gives modo 3.
            if (preference.getKey().contentEquals("NEW_modo")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("modo", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    prefsEditor.putInt("modo", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");

                    int modoDefault = prefs.getInt("modo2", 0);

                    prefsEditor.putInt("modo", modoDefault);
                }
                // commit writes synchronously, so the main screen started below already reads the
                // new modo; dataChanged then asks the backup service to schedule a backup.
                prefsEditor.commit();
                backupManager.dataChanged();

                Intent intent = new Intent(preference.getContext(), YourAppMainActivity.class);
                // An unset escolheumenu counts as 1, which selects the drawer variant of the main
                // screen.
                Integer machavetodo = prefs.getInt("escolheumenu", 1);
                if (machavetodo==1) {
                    intent = new Intent(preference.getContext(), YourAppMainActivityDrawer.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // NEW_TASK together with CLEAR_TASK ends the current task, this settings screen
                // included, so no activity built with the old modo stays on the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                preference.getContext().startActivity(intent);
            }

            // The sort, power, full, rtitulos and rfab switches share one pattern: true stores 1
            // and false stores 0 under the unprefixed key in Options, then a backup is requested.
            if (preference.getKey().contentEquals("NEW_sort")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("sort", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("sort", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("sort", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("sort", 0));
            }

            if (preference.getKey().contentEquals("NEW_power")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("power", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("power", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("power", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("power", 0));
            }

            if (preference.getKey().contentEquals("NEW_full")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("full", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("full", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("full", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("full", 0));
            }

            // Enabling cancels any scheduled pushes before scheduling again, so repeated toggles
            // do not stack schedules. The value comes from NEW_verseday_times in the default
            // store, parsed as an integer with "14" when unset; a non-numeric stored string would
            // throw NumberFormatException.
            if (preference.getKey().contentEquals("NEW_pushdayF")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("pushdayF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    AppUtils.cancelPushes();
                    AppUtils.schedulePushes(AppUtils.pushHourFor(Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("NEW_verseday_times", "14"))));

                    prefsEditor.putInt("pushdayF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    // Disabling only cancels; the stored time stays for the next time the switch
                    // is turned on.
                    AppUtils.cancelPushes();

                    prefsEditor.putInt("pushdayF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushdayF", 0));
            }
            // Picks the topic language for the push switches below: a default locale language
            // containing "pt" gives "pt", any other gives "en", and an exception falls back to
            // "pt". Example: "pt" gives pt, "es" gives en. This runs for every change, push or
            // not.
            String idioma = "pt";
            try {
                if (Locale.getDefault().getLanguage()!=null){
                    if (Locale.getDefault().getLanguage().contains("pt")){
                        idioma = "pt";
                    } else {
                        idioma = "en";
                    }
                }
            } catch (Exception ee){
                idioma = "pt";
            }

            // Enabling subscribes to the topic for the chosen language and unsubscribes from the
            // other variant, so this code leaves the device in one language variant; disabling
            // unsubscribes from both. The data, domingo, news and blog switches repeat this with
            // their own topic suffixes.
            if (preference.getKey().contentEquals("NEW_pushplanoF")) {
                Log.v("SettingsActivity", "TAG Antigo pushplano = "+prefs.getInt("pushplanoF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    if (idioma.contentEquals("pt")) {
                        //Sub pt
                        FirebaseMessaging.getInstance().subscribeToTopic("PTplano");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");
                    } else {
                        //Sub en
                        FirebaseMessaging.getInstance().subscribeToTopic("ENplano");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
                    }

                    prefsEditor.putInt("pushplanoF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTplano");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENplano");

                    prefsEditor.putInt("pushplanoF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushplanoF", 0));
            }

            if (preference.getKey().contentEquals("NEW_pushdataF")) {
                Log.v("SettingsActivity", "TAG Antigo pushdata = "+prefs.getInt("pushdataF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    if (idioma.contentEquals("pt")) {
                        //Sub pt
                        FirebaseMessaging.getInstance().subscribeToTopic("PTdata");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");
                    } else {
                        //Sub en
                        FirebaseMessaging.getInstance().subscribeToTopic("ENdata");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
                    }
                    prefsEditor.putInt("pushdataF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");

                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdata");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdata");

                    prefsEditor.putInt("pushdataF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushdataF", 0));
            }

            if (preference.getKey().contentEquals("NEW_pushdomingoF")) {
                Log.v("SettingsActivity", "TAG Antigo pushdomingo = "+prefs.getInt("pushdomingoF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    if (idioma.contentEquals("pt")) {
                        //Sub pt
                        FirebaseMessaging.getInstance().subscribeToTopic("PTdomingo");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");
                    } else {
                        //Sub en
                        FirebaseMessaging.getInstance().subscribeToTopic("ENdomingo");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
                    }
                    prefsEditor.putInt("pushdomingoF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTdomingo");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENdomingo");

                    prefsEditor.putInt("pushdomingoF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushdomingoF", 0));
            }

            if (preference.getKey().contentEquals("NEW_pushnewsF")) {
                Log.v("SettingsActivity", "TAG Antigo pushnews = "+prefs.getInt("NEW_pushnewsF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    if (idioma.contentEquals("pt")) {
                        //Sub pt
                        FirebaseMessaging.getInstance().subscribeToTopic("PTnews");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");
                    } else {
                        //Sub en
                        FirebaseMessaging.getInstance().subscribeToTopic("ENnews");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
                    }
                    prefsEditor.putInt("pushnewsF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTnews");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENnews");

                    prefsEditor.putInt("pushnewsF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushnewsF", 0));
            }

            if (preference.getKey().contentEquals("NEW_pushblogF")) {
                Log.v("SettingsActivity", "TAG Antigo pushblog = "+prefs.getInt("NEW_pushblogF", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");

                    if (idioma.contentEquals("pt")) {
                        //Sub pt
                        FirebaseMessaging.getInstance().subscribeToTopic("PTblog");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("ENblog");
                    } else {
                        //Sub en
                        FirebaseMessaging.getInstance().subscribeToTopic("ENblog");
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("PTblog");
                    }
                    prefsEditor.putInt("pushblogF", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("PTblog");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("ENblog");

                    prefsEditor.putInt("pushblogF", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("pushblogF", 0));
            }

            if (preference.getKey().contentEquals("NEW_rtitulos")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("rtitulos", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rtitulos", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rtitulos", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("rtitulos", 0));
            }

            // jesus_red is kept as a boolean, unlike the int flags of the other switches, and the
            // migration in the fragment reads it with a default of true.
            if (preference.getKey().contentEquals("NEW_rjesus")) {
                prefs.getBoolean("jesus_red", true);
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putBoolean("jesus_red", true);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putBoolean("jesus_red", false);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            if (preference.getKey().contentEquals("NEW_rfab")) {
                Log.v("SettingsActivity", "TAG Antigo = "+prefs.getInt("rfab", 0));
                if ((Boolean) newValue) {
                    Log.v("SettingsActivity", "Sou true");
                    prefsEditor.putInt("rfab", 1);
                } else {
                    Log.v("SettingsActivity", "Sou false");
                    prefsEditor.putInt("rfab", 0);
                }
                prefsEditor.commit();
                backupManager.dataChanged();
                Log.v("SettingsActivity", "TAG Novo = "+prefs.getInt("rfab", 0));
            }

            // The seek bar value is parsed with Float.valueOf and stored as a float, e.g. "20"
            // becomes 20.0; the summary shows the label followed by the raw value.
            if (preference.getKey().contentEquals("NEW_fonte")) {
                preference.setSummary(preference.getContext().getString(R.string.fontem)+": "+candidate);
                Log.v("SettingsActivity", "TAG Mudando Fonte = "+candidate);

                prefsEditor.putFloat("fonte", Float.valueOf(candidate));
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Spacing is parsed with Integer.valueOf and stored as an int, so a value with a
            // decimal point would throw NumberFormatException.
            if (preference.getKey().contentEquals("NEW_espac")) {
                preference.setSummary(preference.getContext().getString(R.string.config_espac_m)+": "+candidate);
                Log.v("SettingsActivity", "TAG Mudando Espaço = "+candidate);

                prefsEditor.putInt("espac", Integer.valueOf(candidate));
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            if (preference instanceof ListPreference) {
                Log.v("SettingsActivity", "Entrei na ListPreference");
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // Stores the position of the chosen entry rather than its value, so fonte_tipo
                // depends on the order of entries in the list resource; an unknown value (index
                // -1) clears the summary and stores nothing.
                if (preference.getKey().contentEquals("NEW_fonte_tipo")) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    int index = listPreference.findIndexOfValue(candidate);

                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);

                    if (index >= 0) {
                        prefsEditor.putInt("fonte_tipo", index);
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }
                } else if (preference.getKey().contentEquals("NEW_speed_tipo")) {
                    // Unlike fonte_tipo, the entry value itself is parsed as a float and stored;
                    // the index only confirms that the value is one of the list's entries.
                    Log.v("SettingsActivity", "Entrei na Speed "+newValue);
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    int index = listPreference.findIndexOfValue(candidate);

                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);

                    if (index >= 0) {
                        prefsEditor.putFloat("speed_tipo", Float.parseFloat(newValue.toString()));
                        prefsEditor.commit();
                        backupManager.dataChanged();
                    }
                } else {
                    // Any other list preference, such as NEW_verseday_times, lands here.
                    // pushHourFor receives the entry index in this branch, whereas the enable path
                    // of NEW_pushdayF passes the parsed stored value.
                    int index = listPreference.findIndexOfValue(candidate);
                    AppUtils.pushHourFor(index);
                    Log.v("SettingsActivity", "No push horario "+index+" "+AppUtils.pushHourFor(index));
                    // Pushes are rescheduled only when the daily push switch is on; that switch is
                    // a different preference, so the default store already holds its persisted
                    // state.
                    if (mPrefs.getBoolean("NEW_pushdayF", false)) {
                        AppUtils.cancelPushes();
                        AppUtils.schedulePushes(AppUtils.pushHourFor(index));
                    }

                    // Set the summary to reflect the new value.
                    preference.setSummary(
                            index >= 0
                                    ? listPreference.getEntries()[index]
                                    : null);
                }


            }
            else if (preference instanceof RingtonePreference)
            {
                // For ringtone preferences, look up the correct display value
                // using RingtoneManager.
                if (TextUtils.isEmpty(candidate))
                {
                    // Empty values correspond to 'silent' (no ringtone).
                    preference.setSummary(R.string.pref_ringtone_silent);
                }
                else
                {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(candidate));

                    if (ringtone == null)
                    {
                        // Clear the summary if there was a lookup error.
                        preference.setSummary(null);
                    }
                    else
                    {
                        // Set the summary to reflect the new ringtone display
                        // name.
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else if (preference instanceof CustomListPreference) {

                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                CustomListPreference listPreference = (CustomListPreference) preference;
                int index = listPreference.findIndexOfValue(candidate);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);
            }

            return true;
        }
    };

    /**
     * Attaches the shared change listener to a preference.
     *
     * @see #changeListener
     */
    private static void bindChangeListener(Preference preference)
    {
        // One listener instance serves every bound preference and dispatches on the key inside
        // onPreferenceChange.
        preference.setOnPreferenceChangeListener(changeListener);
    }


    /**
     * Handles the up arrow at activity level; any other item goes straight to super.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        Log.v("AndroidO 2", id+" - "+android.R.id.home);

        if (id == android.R.id.home){
            // An unset escolheumenu again counts as 1 and picks the drawer variant.
            Integer machavetodo = prefs.getInt("escolheumenu", 1);


            Intent intent = new Intent(SettingsActivity.this, YourAppMainActivity.class);
            if (machavetodo==1) {
                intent = new Intent(SettingsActivity.this, YourAppMainActivityDrawer.class);
            }
            // Super is asked first. The activity starts the main screen only if nothing handled
            // the item, and true is returned regardless of what super reports.
            if (!super.onMenuItemSelected(featureId, item)) {
                startActivity(intent);
            }
            return  true;
        } else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    /**
     * This fragment shows general preferences.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment
    {
        /**
         * Seek bars for font size and spacing, set up in onCreateView from the NEW_ values in the
         * default store.
         */
        SeekBarPreference fontePreference;
        SeekBarPreference espacPreference;
        ListPreference versedayTimesPreference;
        /**
         * Its summary is set in onCreateView to the theme name matching the stored modo.
         */
        CustomListPreference modo2Preference;

        /**
         * Read from Options: noAds skips creating the banner, while novaConfig and novoPush record
         * whether each one-time migration in onCreate has already run.
         */
        Boolean noAds;
        Boolean rootChecked;
        Boolean novaConfig;
        Boolean novoPush;

        /**
         * Null when noAds is true, which is why the lifecycle methods check it before use.
         */
        private com.google.android.gms.ads.AdView adView;
        /**
         * Guards loadAdOnce, since global layout callbacks can arrive many times.
         */
        private boolean adLoaded = false;
        private FrameLayout adContainer;
        /**
         * Inflated from R.layout.ad_config and returned from onCreateView in place of the default
         * view; PreferenceFragment expects a list with id android.R.id.list in it, next to
         * ad_view_container.
         */
        View rootView;

        /**
         * Builds an AdSize object based on the width of the display.
         */
        private AdSize buildAdSize() {
            // Converts the display width from pixels to dp by dividing by density and truncating,
            // e.g. 1080 px at density 3.0 gives 360 dp, the width the anchored adaptive banner
            // size is computed for.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;
            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
        }

        private void loadAdOnce() {
            if (adLoaded == false) {
                // The flag is set before loading, so even a failed load is not retried by later
                // layout passes.
                adLoaded = true;
                loadAd();
            }
        }

        private void loadAd() {
            AdSize adSize = buildAdSize();

            // Unit id and size are both set before loadAd; the size is computed from the width at
            // first layout, so it follows the orientation at that moment.
            adView.setAdUnitId(getString(R.string.banner_opcoes));
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
            adView.loadAd(adRequest);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            // Resets the shared statics from this fragment's activity before the migrations use
            // them.
            backupManager = new BackupManager(getActivity());
            prefs = getActivity().getSharedPreferences("Options", 0);
            prefsEditor = prefs.edit();

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor mEditor = mPrefs.edit();

            noAds = prefs.getBoolean("compra_noads", false);
            novaConfig = prefs.getBoolean("nova_config", false);
            novoPush = prefs.getBoolean("novo_push", false);

            // One-time migration of push flags: each int in Options becomes a boolean NEW_ key in
            // the default store, 0 giving false and any other value true. pushblogF defaults to 1
            // when missing, so the blog switch starts on while the other push switches start off.
            if (!novoPush){
                int pushdayFtmp  = prefs.getInt("pushdayF", 0);
                Log.v("SettingsActivity", "Modo Push default = "+pushdayFtmp);
                if (pushdayFtmp==0){
                    mEditor.putBoolean("NEW_pushdayF", false);
                } else {
                    mEditor.putBoolean("NEW_pushdayF", true);
                }

                int pushplanoFtmp  = prefs.getInt("pushplanoF", 0);
                Log.v("SettingsActivity", "Modo pushplano default = "+pushplanoFtmp);
                if (pushplanoFtmp==0){
                    mEditor.putBoolean("NEW_pushplanoF", false);
                } else {
                    mEditor.putBoolean("NEW_pushplanoF", true);
                }

                int pushdataFtmp  = prefs.getInt("pushdataF", 0);
                Log.v("SettingsActivity", "Modo pushdata default = "+pushdataFtmp);
                if (pushdataFtmp==0){
                    mEditor.putBoolean("NEW_pushdataF", false);
                } else {
                    mEditor.putBoolean("NEW_pushdataF", true);
                }

                int pushdomingoFtmp  = prefs.getInt("pushdomingoF", 0);
                Log.v("SettingsActivity", "Modo pushdomingo default = "+pushdomingoFtmp);
                if (pushdomingoFtmp==0){
                    mEditor.putBoolean("NEW_pushdomingoF", false);
                } else {
                    mEditor.putBoolean("NEW_pushdomingoF", true);
                }

                int pushnewsFtmp  = prefs.getInt("pushnewsF", 0);
                Log.v("SettingsActivity", "Modo pushnews default = "+pushnewsFtmp);
                if (pushnewsFtmp==0){
                    mEditor.putBoolean("NEW_pushnewsF", false);
                } else {
                    mEditor.putBoolean("NEW_pushnewsF", true);
                }

                int pushblogFtmp  = prefs.getInt("pushblogF", 1);
                Log.v("SettingsActivity", "Modo pushblog default = "+pushblogFtmp);
                if (pushblogFtmp==0){
                    mEditor.putBoolean("NEW_pushblogF", false);
                } else {
                    mEditor.putBoolean("NEW_pushblogF", true);
                }

                // The migrated values are committed before novo_push is set, so an interruption
                // between the two commits repeats the migration on the next visit instead of
                // skipping it.
                mEditor.commit();
                prefsEditor.putBoolean("novo_push", true);
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // One-time migration of display settings, guarded by nova_config in the same way.
            if (!novaConfig){
                Log.v("SettingsActivity", "Sou nova config");

                // Only modo equal to 1 turns the switch on; any other mode, such as one restored
                // from modo2, shows it off.
                int modoDefault  = prefs.getInt("modo", 0);
                if (modoDefault==1){
                    mEditor.putBoolean("NEW_modo", true);
                } else {
                    mEditor.putBoolean("NEW_modo", false);
                }

                int sortDefault  = prefs.getInt("sort", 0);
                if (sortDefault==0){
                    mEditor.putBoolean("NEW_sort", false);
                } else {
                    mEditor.putBoolean("NEW_sort", true);
                }

                int powerDefault  = prefs.getInt("power", 0);
                Log.v("SettingsActivity", "Modo Power default = "+powerDefault);
                if (powerDefault==0){
                    mEditor.putBoolean("NEW_power", false);
                } else {
                    mEditor.putBoolean("NEW_power", true);
                }

                int fullDefault  = prefs.getInt("full", 0);
                Log.v("SettingsActivity", "Modo full screen default = "+fullDefault);
                if (fullDefault==0){
                    mEditor.putBoolean("NEW_full", false);
                } else {
                    mEditor.putBoolean("NEW_full", true);
                }

                int rtitulosDefault  = prefs.getInt("rtitulos", 0);
                Log.v("SettingsActivity", "Modo Rtitles default = "+rtitulosDefault);
                if (rtitulosDefault==0){
                    mEditor.putBoolean("NEW_rtitulos", false);
                } else {
                    mEditor.putBoolean("NEW_rtitulos", true);
                }

                // jesus_red defaults to true, so the switch starts on when the flag was never
                // stored.
                Boolean inijesusvalue  = prefs.getBoolean("jesus_red", true);
                int jesusvalue = 1;
                if (inijesusvalue==false){
                    jesusvalue = 0;
                }

                if (jesusvalue==0){
                    mEditor.putBoolean("NEW_rjesus", false);
                } else {
                    mEditor.putBoolean("NEW_rjesus", true);
                }

                int rfabDefault  = prefs.getInt("rfab", 0);
                Log.v("SettingsActivity", "Modo Button Rfab default = "+rfabDefault);
                if (rfabDefault==0){
                    mEditor.putBoolean("NEW_rfab", false);
                } else {
                    mEditor.putBoolean("NEW_rfab", true);
                }


                // ListPreference values are strings, so the stored index is written as its decimal
                // string, e.g. 2 becomes "2"; indices written by the listener are never negative,
                // so they always pass this check.
                int fontetipoDefault  = prefs.getInt("fonte_tipo", 0);
                Log.v("SettingsActivity", "Modo Fonte Tipo default = "+fontetipoDefault);
                if (fontetipoDefault>=0){
                    mEditor.putString("NEW_fonte_tipo", String.valueOf(fontetipoDefault));
                }

                // Font size defaults to 18 and is cast to int for the seek bar, truncating any
                // fraction, e.g. 18.7 becomes 18.
                float fontesizeDefault  = prefs.getFloat("fonte", 18);
                Log.v("SettingsActivity", "Modo Fonte Size default = "+fontesizeDefault);
                mEditor.putInt("NEW_fonte", (int) fontesizeDefault);

                int fonteespacDefault  = prefs.getInt("espac", 0);
                Log.v("SettingsActivity", "Modo Fonte Espaco default = "+fonteespacDefault);
                mEditor.putInt("NEW_espac", fonteespacDefault);

                mEditor.commit();

                prefsEditor.putBoolean("nova_config", true);
                prefsEditor.commit();
                backupManager.dataChanged();
            }

            // Runs after both migrations have committed, because inflating the preferences reads
            // each widget's persisted value from the default store.
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reassigns the shared statics again, so the click handlers below use an editor for
            // this activity's Options store.
            backupManager = new BackupManager(getActivity());
            prefs = getActivity().getSharedPreferences("Options", 0);
            prefsEditor = prefs.edit();

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor mEditor = mPrefs.edit();

            noAds = prefs.getBoolean("compra_noads", false);
            novaConfig = prefs.getBoolean("nova_config", false);

            rootChecked = false;

            rootView = inflater.inflate(R.layout.ad_config, container, false);

            // findPreference works here because onCreate already inflated R.xml.pref_general; the
            // casts require that resource to declare these keys with these types, otherwise a
            // ClassCastException or NullPointerException follows.
            fontePreference = (SeekBarPreference) findPreference("NEW_fonte");
            // Summary, default and current value of each seek bar come from the migrated NEW_
            // value, with 18 for font size and 0 for spacing when absent.
            int currentValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_fonte", 18);
            fontePreference.setSummary(getString(R.string.fontem)+": "+currentValue);
            fontePreference.setDefaultValue(currentValue);
            fontePreference.setCurrentValue(currentValue);

            espacPreference = (SeekBarPreference) findPreference("NEW_espac");
            int currentValue2 = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("NEW_espac", 0);
            espacPreference.setSummary(getString(R.string.config_espac_m)+": "+currentValue2);
            espacPreference.setDefaultValue(currentValue2);
            espacPreference.setCurrentValue(currentValue2);

            modo2Preference = (CustomListPreference) findPreference("NEW_modo2");
            Integer modo = prefs.getInt("modo", 0);

            // temaCores and temaValores are parallel arrays: the name at a position belongs to the
            // value at the same position. Every value must parse as an int; if none equals modo
            // the summary keeps whatever the resource gives. Example: values 0, 1, 2 with modo 2
            // sets the summary to temas[2].
            String[] temas = getResources().getStringArray(R.array.temaCores);
            String[] temaValores = getResources().getStringArray(R.array.temaValores);
            int posA = 0;
            for (String idT: temaValores){
                if (Integer.parseInt(idT)==modo) {
                    modo2Preference.setSummary(temas[posA]);
                }
                posA++;
            }

            versedayTimesPreference = (ListPreference) findPreference("NEW_verseday_times");

            // Route value changes of these preferences through the shared listener.
            bindChangeListener(findPreference("NEW_modo"));
            bindChangeListener(findPreference("NEW_sort"));
            bindChangeListener(findPreference("NEW_power"));
            bindChangeListener(findPreference("NEW_full"));
            bindChangeListener(findPreference("NEW_pushdayF"));
            bindChangeListener(findPreference("NEW_pushplanoF"));
            bindChangeListener(findPreference("NEW_pushdataF"));
            bindChangeListener(findPreference("NEW_pushdomingoF"));
            bindChangeListener(findPreference("NEW_pushnewsF"));
            bindChangeListener(findPreference("NEW_pushblogF"));
            bindChangeListener(findPreference("NEW_rtitulos"));
            bindChangeListener(findPreference("NEW_rjesus"));
            bindChangeListener(findPreference("NEW_rfab"));

            // Seek bars and lists share the same listener, which also keeps their summaries
            // current.
            bindChangeListener(findPreference("NEW_fonte_tipo"));
            bindChangeListener(findPreference("NEW_fonte"));
            bindChangeListener(findPreference("NEW_espac"));
            bindChangeListener(findPreference("NEW_speed_tipo"));
            bindChangeListener(findPreference("NEW_verseday_times"));

            // Opens the main screen with extra classw set to "lang"; the main screen decides what
            // that extra shows.
            Preference buttonVersoes = (Preference) findPreference("NEW_versoes");
            buttonVersoes.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent;
                    String intentTxt = "lang";
                    intent = new Intent(getActivity(), YourAppMainActivity.class);
                    intent.putExtra("classw", intentTxt);

                    getActivity().startActivity(intent);
                    return true;
                }

            });

            Preference buttonA = (Preference) findPreference("NEW_zeraplano");
            buttonA.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // clear the stored reading plan state
                    prefsEditor.remove("plano_inicial_dia");
                    // Removing these keys resets the reading plan; the commit completes before the
                    // main screen is opened with classw "plano", so it starts without the old plan
                    // values.
                    prefsEditor.remove("plano_inicial_mes");
                    prefsEditor.remove("plano_inicial_ano");
                    prefsEditor.remove("plano_final_dia");
                    prefsEditor.remove("plano_final_mes");
                    prefsEditor.remove("plano_final_ano");
                    prefsEditor.remove("plano_cap");
                    prefsEditor.remove("plano_livro");
                    prefsEditor.remove("i_plano_r_sel");
                    prefsEditor.remove("config_first");
                    prefsEditor.remove("plano_duracao");
                    prefsEditor.commit();

                    backupManager.dataChanged();

                    Intent intent;
                    String intentTxt = "plano";
                    intent = new Intent(getActivity(), YourAppMainActivity.class);
                    intent.putExtra("classw", intentTxt);

                    getActivity().startActivity(intent);
                    return true;
                }

            });

            Preference buttonB = (Preference) findPreference("NEW_restore_purchase");
            buttonB.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                // The click is consumed and nothing else happens.
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return true;
                }

            });

            Preference buttonD = (Preference) findPreference("NEW_layout");
            buttonD.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent intent;
                    // Opens EscolherVersaoActivity without extras.
                    intent = new Intent(getActivity(), EscolherVersaoActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }

            });
            PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
            // Below API 23 (Android M) the speed list and its audio category are removed from the
            // screen, so NEW_speed_tipo cannot be changed from here on those versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ListPreference list_choose_language_sub = (ListPreference) findPreference("NEW_speed_tipo");
                PreferenceCategory category = (PreferenceCategory) findPreference("category_audio");
                category.removePreference(list_choose_language_sub);
                preferenceScreen.removePreference(category);
            }

            adContainer = (FrameLayout) rootView.findViewById(R.id.ad_view_container);

            // The banner exists only without the noads purchase; it is added to the container now
            // but loaded only after layout, once the container has been measured.
            if (!noAds) {
                adView = new com.google.android.gms.ads.AdView(this.getActivity());
                adContainer.addView(adView);

                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The container turns black only after an ad has actually loaded.
                        adContainer.setBackgroundColor(Color.BLACK);
                    }
                });
                // Load the banner once the container has been laid out.
                adContainer
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        loadAdOnce();
                                    }
                                });
            }
            return rootView;
        }

        /** Called when leaving the activity */
        @Override
        public void onPause() {
            super.onPause();
            // adView is null when no banner was created, so this and the other lifecycle methods
            // check it first.
            if (adView != null) {
                adView.pause();
            }
        }

        /** Called when returning to the activity */
        @Override
        public void onResume() {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }
        }

        /** Called before the activity is destroyed */
        @Override
        public void onDestroy() {
            super.onDestroy();
            // Destroy the AdView.
            if (adView != null) {
                adView.destroy();
            }
        }

        /**
         * Unlike the activity's handler, this one does not ask super first: a home tap always
         * starts the main screen, the drawer variant when escolheumenu is 1 or unset.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            Log.v("AndroidO", id+" - "+android.R.id.home);
            if (id == android.R.id.home) {
                Integer machavetodo = prefs.getInt("escolheumenu", 1);

                Intent intent = new Intent(getActivity(), YourAppMainActivity.class);
                if (machavetodo==1) {
                    intent = new Intent(getActivity(), YourAppMainActivityDrawer.class);
                }

                // No flags are added, so the main screen is started on top of the existing task
                // rather than replacing it.
                startActivity(intent);
                return true;
            }
            // Items other than home are left to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

}

/*
 * Shows the splash layout, then on a background thread sets up mobile ads, resets two stored
 * counters and picks the first real screen. A first run, where "menufirst" is not yet true, goes
 * to the version chooser. Later runs go to one of two home screens depending on "escolheumenu".
 * Launch extras and the data URI are copied onto the next intent. If the thread cannot be started,
 * the drawer home opens directly.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.EscolherVersaoActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class Splash extends Activity {

	private SharedPreferences.Editor preferencesEditor;
	private SharedPreferences preferences;

	private BackupManager backupManager;

    protected boolean splashEnabled = true;
    public boolean testMode = false;
    protected int splashDelayMillis = 2000;
    /**
     * Both values are loaded from "Options" in loadAndNavigate and drive the routing there.
     */
    private Integer menuChoice = 1;

    private Boolean menuFirst = false;

    /**
     * Runs off the main thread after onCreate starts it, so ad setup and preference reads do not
     * block the splash layout.
     */
    private void loadAndNavigate() {
        // The completion callback does nothing, so navigation does not wait for initialization.
        MobileAds.initialize(this, status -> logInitStatus(status));

        // Devices listed here receive test ads from the Mobile Ads SDK instead of live ones.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("B6F4FE01AD6844AA8EF2E7172193ABCC");
        testDeviceIds.add("C9D8EC1E8A9D6D721711FCF47A7F2D03");
        testDeviceIds.add("F975CDE573738FB22B3471657528D6C3");
        testDeviceIds.add("9E01BCE62C9A9A927AB6D6F88EA59464");
        testDeviceIds.add("9308ECEDB152F8390BA6FE336BDF8E7C");
        testDeviceIds.add("BB01E2D8A430E309631079D8CEAAC828");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options",  0);
		preferencesEditor = preferences.edit();
        menuChoice = preferences.getInt("escolheumenu", 1);
        menuFirst = preferences.getBoolean("menufirst", false);

        // Both counters are reset to 0 on every launch through this screen.
        preferencesEditor.putInt("backstackkey_size", 0);
        preferencesEditor.putInt("tfragment_size", 0);
        preferencesEditor.apply();

        AppUtils.init();
        Intent intent;
        final Bundle extras = getIntent().getExtras();
        Uri linkau = getIntent().getData();
        int intentFlags = getIntent().getFlags();
        Log.v("intent extras 1", getIntent().toString());
        Intent intentDrawer = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
        // The version chooser takes priority; the menu choice only matters once "menufirst" is
        // true.
        if (!menuFirst) {
            intent = new Intent(getApplicationContext(), EscolherVersaoActivity.class);
        }else if(menuChoice == 1){
            intent = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
        }else{
            intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
        }
        // Forwarding extras and the data URI lets launch payloads and links reach the next screen.
        if (extras != null) {
            Log.v("intent extras 3", extras.toString());
            intent.putExtras(extras);
        }
        if (linkau != null) {
            Log.v("intent extras 4", linkau.toString());
            intent.setData(linkau);
        }
        startActivity(intent);
        // Finishing the splash keeps Back from returning to it.
        finish();

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splashload);
        try {
            // If starting the thread throws, the catch block opens the drawer home with the extras
            // but without the data URI.
            new Thread(this::loadAndNavigate).start();
        }catch(Exception e){
            final Bundle extras = getIntent().getExtras();
            Intent intent = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            finish();
        }
	}

    private static void logInitStatus(InitializationStatus status) {
    }
	
}

/*
 * Starts the purchase screen as soon as it is created and handles that screen's result under
 * request code 2012. On RESULT_OK it sets "compra_noads" to true in the private "Options"
 * preferences, requests a backup and shows a success message. Any other result shows a failure
 * message. Both paths then open YourAppMainActivity.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.bill.ui.base.BaseAppBuyActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;

import common.app.android.shared.utils.logging.AppLog;

/**
 * Activity that starts the purchase flow and stores its result.
 */
public class AppBuyAfter extends BaseAppBuyActivity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private BackupManager backupManager;

    private void showPurchaseFailed() {
        AppLog.log("Passport purchase failed");
        displayMessage(getString(R.string.purchase_no_successful));
        startActivity(new Intent(getApplicationContext(), YourAppMainActivity.class));
    }

    private void showPurchaseSuccess() {
        // commit writes synchronously, so the flag is persisted before dataChanged asks the backup
        // service to schedule a backup.
        preferencesEditor.putBoolean("compra_noads", true);
        preferencesEditor.commit();
        backupManager.dataChanged();
        AppLog.log("Passport purchased");
        displayMessage(getString(R.string.purchase_successful));
        startActivity(new Intent(getApplicationContext(), YourAppMainActivity.class));
    }

    /*
     * In-App Billing handling code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2012 is the request code of the purchase screen
        if (2012 == requestCode ) {
            // Any other result code, including RESULT_CANCELED, counts as a failure. Results for
            // other request codes are ignored here.
            if ( RESULT_OK == resultCode) {
                showPurchaseSuccess();
            } else {
                showPurchaseFailed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        // Backup
        backupManager = new BackupManager(this);
        // Get SharedPrefs available
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        preferencesEditor.commit();
        // Started last, after the preference editor and backup manager exist, because
        // onActivityResult uses both of them.
        navigator().startPurchaseForResult();
    }

}

/*
 * Sells and restores a monthly subscription to an extra Bible edition, then downloads, unpacks and
 * installs its database. Play Billing connects at creation and fetches the price of one
 * subscription product, which enables the buy buttons. Acknowledged purchases store a flag in the
 * "Options" preferences and start DownloadTask. DownloadTask hands off to UnzipTask, whose success
 * calls finishSetup to copy the SQL file into the app's databases folder and route to sign-in or
 * the main screen. Restore checks Play's cached purchases first, then a per-user Firebase record
 * that may come from another platform. After sign-in, the FCM token, profile and any stored
 * purchase JSON are written to Firebase.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.facebook.appevents.AppEventsLogger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolica;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.bible.ui.ZipExtractor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import androidx.core.view.MenuItemCompat;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.json.JSONObject;

public class SubApostolicaActivity extends AppCompatActivity {

    /**
     * Read from the "salvarads" preference in onCreate.
     */
    boolean showAds;
    /**
     * Built in saveUserData from the stored purchase JSON and written under apostolica/<uid>.
     */
    UserApostolica userApostolica;
    BillingClient   billingClient;
    /**
     * Set by showPrice once the product query answers. launchBillingFlow does nothing while this
     * is null, so a tap on either buy button before the price has loaded has no effect.
     */
    SkuDetails skuDetails;
    private BackupManager backupManager;
    /**
     * Snapshot of the "compra_apostolica" flag, taken in onCreate.
     */
    Boolean isPurchased;
    /**
     * Replaced in onCreate by the AppUtils base URL plus "/tapostolica/apostolica.zip". Every
     * DownloadTask in this class is started with this value.
     */
    String zipUrl = "https://storage.example/tapostolica/apostolica.zip";
    /**
     * These paths are filled in onCreate under getFilesDir(). downloadedZipPath is the file
     * DownloadTask writes and the first argument UnzipTask reads.
     */
    String unzipFolderPath = "";
    String downloadedZipPath = "";
    String filesPath = "";
    String absoluteFilesPath = "";

    /**
     * Theme index from the "modo" preference. Values of 1 or more apply a themed style in
     * onCreate. The same value also sets the sign-in screen theme and the restore button colours.
     */
    Integer themeMode;
    private SharedPreferences preferences;
    /**
     * One editor is shared by every preference write in this class. Flag writes are followed by
     * commit and backupManager.dataChanged, so the backup service is told the data changed.
     */
    private SharedPreferences.Editor preferencesEditor;

    // UI
    private ProgressDialog progressDialog;

    Button subscribeButton;
    Button subscribeButton2;
    ProgressBar priceProgressBar;

    /**
     * Campaign values have defaults that Remote Config can replace in onCreate. campaignDays is
     * formatted into the label of the second buy button.
     */
    Boolean campaignEnabled = false;
    String campaignText = "Jejum dos Celeiros Transbordantes";
    String campaignDays = "30";
    long campaignMin = 0;
    long campaignMax = 0;
    String campaignKeys = "jejumrenascer,celeiros,riopequeno,radio,tv";

    /**
     * These fields are filled by saveUserData from the stored purchase JSON, then passed to the
     * UserApostolica constructor.
     */
    String purchaseOrderId;
    String purchasePackageName;
    String purchaseProductId;
    long purchaseTime;
    int purchaseState;
    String purchaseToken;
    boolean autoRenewing;

    /**
     * Forwards every purchase update from Play to onPurchasesUpdated. The client is registered
     * with this listener in setupBillingClient.
     */
    private PurchasesUpdatedListener purchasesListener = (billingResult, purchases) ->
            onPurchasesUpdated(billingResult, purchases);

    /**
     * A fresh empty list passed as the Google provider's scopes, so no extra scopes are requested.
     */
    private List<String> buildEmptyStringList() {
        List<String> emptyList = new ArrayList<>();
        return emptyList;
    }

    /**
     * Builds the sign-in choices: Google, and email. Email sign-in requires a name and allows new
     * accounts to be created.
     */
    private List<AuthUI.IdpConfig> buildPaywallItems() {

        List<AuthUI.IdpConfig> selectedProviders = new ArrayList<>();
        selectedProviders.add(new AuthUI.IdpConfig.GoogleBuilder().setScopes(buildEmptyStringList()).build());
        selectedProviders.add(new AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());

        return selectedProviders;
    }


    private View.OnClickListener restoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any exception from restorePurchases is dropped here, with no message to the user.
            try {
                restorePurchases();
            } catch (Exception e) {

            }
        }
    };

    /// Private Methods

    private void finishSetup(String version, String versionName) {
        // Copies the unpacked apostolica.sql into the app's databases folder as apostolica.split.
        // It then records the version preferences and subscribes to the FCM topic. Next it either
        // starts sign-in or opens the main screen. Any exception in this chain shows the
        // download-error snackbar instead.
        try {
            String unzipLocation = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
            File sourceFile = new File(unzipLocation + "/apostolica.sql");
            String path = getFilesDir().getPath();
            // Takes the folder above files. For example, ".../pkg/files" becomes ".../pkg" +
            // "/databases/", which is where the SQL copy lands.
            String pathtodb = path.substring(0, path.lastIndexOf("/")) + "/databases/";
            File destinationFile = new File( pathtodb + "apostolica.split");
            copyFile(sourceFile,destinationFile );

            // Both callers pass "apostolica" and "AP-ARA". "versaob" also records the edition code
            // as the current one.
            preferencesEditor.putString("versaosAPOCOD", version);
            preferencesEditor.putString("versaosAPONAME", versionName);

            preferencesEditor.putString("versaob", version);

            // Subscribes to the topic this edition's notifications use. The call is asynchronous,
            // and its result is not checked.
            FirebaseMessaging.getInstance().subscribeToTopic("PTapostolica");
            preferencesEditor.commit();
            preferencesEditor.apply();
            backupManager.dataChanged();

            // A signed-out user goes through sign-in first, with request code 101.
            // onActivityResult then routes a successful sign-in to openMainActivity, which opens
            // the same main screen.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                launchAuthUi(101);
            } else {
                // "escolheumenu" defaults to 1, which selects the drawer layout. Any other value
                // keeps YourAppMainActivity.
                Integer botaoapp = preferences.getInt("escolheumenu", 1);
                Intent intent = new Intent(this, YourAppMainActivity.class);
                if (botaoapp == 1) {
                    intent = new Intent(this, YourAppMainActivityDrawer.class);
                }
                // CLEAR_TOP removes any activities stacked above an existing instance of the
                // target, so returning to home does not leave this screen behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            try {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.errodown), Snackbar.LENGTH_LONG).show();
            } catch (Exception er) {
            }
        }
    }

    protected void launchAuthUi(int authUIReqCode) {
        // Builds the FirebaseUI sign-in intent. It uses the current theme, the providers from
        // buildPaywallItems, the terms and privacy links from AppUtils, and Smart Lock. The result
        // comes back to onActivityResult with the code passed in.
        Intent signIn = AuthUI.getInstance().createSignInIntentBuilder()
                .setTheme(AppUtils.themeForMode(themeMode, Boolean.FALSE))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildPaywallItems())
                .setTosUrl(AppUtils.getTermsUrl())
                .setPrivacyPolicyUrl(AppUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(true, true)
                .build();
        startActivityForResult(signIn, authUIReqCode);
    }

    // Firebase

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 101 is handled. Other results go only to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        // Handle SignIn Result
       if (requestCode == 101) {
            handleSignInResult( resultCode,  data,  requestCode);
        }
    }

    private void handleSignInResult(int resultCode, Intent data, int originRequestCode) {

            // A null response with a non-OK result is treated as the user cancelling.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == AppCompatActivity.RESULT_OK) {
                // The token fetch runs asynchronously while the main screen opens at once, so
                // saveUserData completes after navigation has already happened.
                fetchFcmToken();
                openMainActivity(originRequestCode);
                return;
            } else {
                // Sign in failed
                if (response == null) {
                    showSnackbar(R.string.sign_in_cancelled);
                    return;
                }

                // Error code 1: no network
                if (response.getError().getErrorCode() == 1) {
                    showSnackbar(R.string.no_internet_connection);
                    return;
                }

                // Any error other than a network error falls through to this generic message.
                showSnackbar(R.string.unknown_error);
            }


    }

    // END Firebase

    // Subscription

    protected void onSubscribeClick() {
        try {
            // Logs the checkout event. A failure of the analytics call is ignored, so billing
            // still starts.
            AppEventsLogger.newLogger(this).logEvent("fb_mobile_initiated_checkout");
        } catch (Exception e) {
        }

        launchBillingFlow();
    }

    private void launchBillingFlow() {
        // Stays null until showPrice runs, so the flow only opens once the product details have
        // arrived.
        if (skuDetails != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The outcome is not returned here. It arrives later through purchasesListener.
            billingClient.launchBillingFlow(this, billingFlowParams);

        }
    }

    private void acknowledgePurchase(final Purchase purchase) {
        // State 1 is PURCHASED. Pending purchases and purchases already acknowledged are skipped,
        // so this path never calls handlePurchaseSuccess for them.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {

            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            // The callback runs when Play answers. It hands the same Purchase object on so its
            // data can be stored.
            billingClient.acknowledgePurchase(params, resultCode -> {
                onAcknowledgeResult(purchase, resultCode);
            });
        }
    }

    private void onAcknowledgeResult(Purchase purchase, BillingResult resultCode) {
       resultCode.getResponseCode();
       resultCode.getDebugMessage();
       // Only response code 0 (OK) grants access. The purchase's string form is stored as
       // purchaseData.
       int responseCode = resultCode.getResponseCode();
        boolean isOkay = responseCode == 0;

       if (isOkay){
           handlePurchaseSuccess(1, purchase.toString());
           }
    }

   /**
    * Routes a purchase update by its response code. Code 0 with a list acknowledges each purchase.
    * Code 1 (user cancelled) and any other code show "purchase not successful" through
    * handleRestoreResult(1). Code 7 (item already owned) is treated as a restore. Code 0 with a
    * null list also ends in the failure message.
    */
   private void onPurchasesUpdated(BillingResult resultCode, List purchases) {

       int responseCode = resultCode.getResponseCode();

       if (responseCode == 0 && purchases != null) {

           for (Object purchase : purchases) {
               acknowledgePurchase((Purchase) purchase);
           }
       } else if (resultCode.getResponseCode() == 1) {
           handleRestoreResult(1);

       } else if (resultCode.getResponseCode() == 7) {
           // The placeholder string is stored as purchaseData here, since no purchase object comes
           // with this code.
           handlePurchaseSuccess(2, "purchaseData");

       } else {

           handleRestoreResult(1);
       }


    }

    // END Subscription

    // Subscription handle

    private void handlePurchaseSuccess(Integer restore, String purchaseData) {
      // The flag is saved and backed up before the download starts. If the download later fails,
      // the flag stays true, and the "download" or "copy" extras can retry.
      preferencesEditor.putBoolean("compra_apostolica", true);
        preferencesEditor.putString("purchaseData", purchaseData);
        preferencesEditor.commit();
        backupManager.dataChanged();
        // Each call creates a new task, because an AsyncTask instance can only be executed once.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(zipUrl);
           // 2 marks a restore and shows the restore message. Any other value is a new purchase,
           // which is logged for analytics and announced as a success.
           if (restore == 2){

              Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.restore_purchase_config), Snackbar.LENGTH_LONG).show();

           } else {

               try {
                   AppEventsLogger logger = AppEventsLogger.newLogger(this);
                   // Logs a fixed 9.99 BRL, whatever price showPrice displayed.
                   logger.logPurchase(BigDecimal.valueOf(9.99), Currency.getInstance("BRL"));
               } catch (Exception e) {
               }
               Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.purchase_successful), Snackbar.LENGTH_LONG).show();

           }

    }

    private  void handleRestoreResult(Integer restore){

        try {

           // 2 means Play found no usable purchase and the Firebase record should be checked. Any
           // other value just shows "purchase not successful".
           if (restore == 2){
               FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

               // Without a signed-in user there is no uid to look up, so the restore ends with the
               // "no purchase" message.
               if (user == null){
                   Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();
                   return;
               }
               // Reads apostolica/<uid> once, without keeping a listener attached.
               FirebaseDatabase.getInstance().getReference()
                       .child("apostolica")
                       .child(user.getUid())
                       .addListenerForSingleValueEvent(new ValueEventListener() {
                           @Override
                           public void onCancelled(DatabaseError databaseError) {

                               Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();

                           }

                           @Override
                           public void onDataChange(DataSnapshot dataSnapshot) {

                               try {
                                   // A missing node maps to null, which leaves isValid false and
                                   // shows the "no purchase" message.
                                   UserApostolicaIOS userModel = dataSnapshot.getValue(UserApostolicaIOS.class);
                                   Boolean isValid = false;
                                   String purchaseType;
                                   if (userModel != null){
                                       purchaseType = userModel.tipo;
                                       isValid = userModel.ativado;
                                       // An active record can still be rejected by its expiry.
                                       // "ios" records get a 40-day grace period after
                                       // expirationDateMs. The other recognised type below gets
                                       // one day.
                                       if (isValid){
                                           if (purchaseType.contentEquals("ios")){
                                               // Integer division counts whole days past expiry.
                                               // For example, 39.9 days becomes 39, which is still
                                               // valid, while 40.2 days becomes 40, which is
                                               // rejected. An expiry in the future gives a negative
                                               // value and stays valid.
                                               if (((new Date().getTime() - userModel.expirationDateMs)/ DateUtils.DAY_IN_MILLIS) >= 40) {
                                                   isValid = false;
                                               }
                                           }
                                           if (purchaseType.contentEquals("senha: YOUR_PASSWORD")){
                                               if (((new Date().getTime() - userModel.expirationDateMs)/ DateUtils.DAY_IN_MILLIS) >= 1) {
                                                   isValid = false;
                                               }
                                           }
                                       }

                                   }

                                   if (isValid){
                                       // Sets the general flag and the cross-platform flag, then
                                       // starts the download the same way a Play purchase does.
                                       preferencesEditor.putBoolean("compra_apostolica", true);
                                       preferencesEditor.putBoolean("compra_apostolica_ios", true);
                                       preferencesEditor.commit();
                                       preferencesEditor.apply();
                                       backupManager.dataChanged();
                                       DownloadTask downloadTask = new DownloadTask();
                                       downloadTask.execute(zipUrl);

                                   } else {
                                       Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.restore_purchase_no_config), Snackbar.LENGTH_LONG).show();

                                   }

                               } catch (Exception e){

                               }
                           }
                       });

           } else {
               Snackbar.make(findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.coordinator), getString(R.string.purchase_no_successful), Snackbar.LENGTH_LONG).show();

           }
        } catch (Exception e){

        }


    }

    // END Subscription handle

    // Subscription queries items

    private void querySkuDetails() {
        // Requests details for the single subscription product, as type "subs".
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("com.pelnevio.bibleoffline_pt_mulher.item.apostolica");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(),
                (responseCode, skuDetailsList) -> {
                    onSkuDetailsResponse(responseCode,skuDetailsList);
                });
    }

    private void onSkuDetailsResponse(BillingResult responseCode, List skuDetailsList) {

       // Response code 0 means OK.
       int b = responseCode.getResponseCode();

        // On a non-OK code or an empty list, showPrice never runs. The price spinner stays visible
        // and the buy buttons do nothing.
        if (b == 0 && !skuDetailsList.isEmpty()) {
            for (Object skuDetails : skuDetailsList) {
                // One product was requested, so normally one entry arrives. If more came, the last
                // one would be kept in skuDetails.
                showPrice((SkuDetails) skuDetails);
            }
        }
    }

    // END Subscription queries items

    // Subscription Restore items

    private void restorePurchases() {
        Log.v("Restore Function","1");

        // queryPurchases returns what the Play Store app has cached for subscriptions, without a
        // network call.
        Purchase.PurchasesResult purchasesResult =
                billingClient.queryPurchases(
                        "subs");

        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    Log.v("Restore Function",purchase.getSku());

                    // Restores only when the product matches, the state is PURCHASED and the
                    // purchase is acknowledged. Any other purchase falls through to the Firebase
                    // lookup.
                    if (purchase.getSku().equals("com.pelnevio.bibleoffline_pt_mulher.item.apostolica")
                            && purchase.getPurchaseState() ==
                            1
                            && purchase.isAcknowledged()) {

                        handlePurchaseSuccess(2, purchase.toString());
                        return;
                    }
                }
            }
        }
        Log.v("Restore Function","2 Failed");
        // Falls back to the per-user Firebase record, which covers purchases made on another
        // platform.
        handleRestoreResult(2);
     }

    // EndSubscription Restore items

    // Helper Methods

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Streams the file in 1 KB chunks and overwrites any existing destination. The nested
        // finally blocks close the output and then the input, even if a read or write throws, and
        // the exception still reaches the caller.
        InputStream is = new FileInputStream(sourceFile);
        try {
            OutputStream os = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, so the > 0 test ends the loop there.
                while ((length = is.read(buffer)) > 0) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }

    private void setupBillingClient() {

        // Builds the client with the purchase listener and pending-purchase support, then
        // connects. Everything else in the billing chain waits on that connection.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();
        startBillingConnection();
    }

    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {


            @Override
            public void onBillingSetupFinished( BillingResult billingResult) {

                // Prices are only queried after a successful setup, because the client cannot
                // serve queries before it is connected.
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    private  void showSnackbar(int text) {
        try {
            // Attaches to the root content view, so it works even where the layout's coordinator
            // is not used.
            Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    private void openMainActivity(int authUIReqCode) {

        // Only the sign-in request code leads anywhere. The screen choice matches the one in
        // finishSetup.
        if (authUIReqCode == 101) {

            Integer botaoapp = preferences.getInt("escolheumenu", 1);
            Intent intent = new Intent(this, YourAppMainActivity.class);
            if (botaoapp == 1) {
                intent = new Intent(this, YourAppMainActivityDrawer.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void showPrice(SkuDetails currentSkuDetails) {

        try {
            // Storing the details is what enables launchBillingFlow. The spinner is hidden and the
            // localised price is shown followed by the monthly suffix string.
            skuDetails = currentSkuDetails;
            TextView price = findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.apo_price);
            priceProgressBar.setVisibility(View.GONE);
            price.setText(String.format("%s %s", skuDetails.getPrice(), getString(R.string.apo_mes)));

        } catch (Exception e){

        }

    }
    // END Helper Methods

    // FCM
    private void fetchFcmToken() {
        // Only a success listener is attached. If fetching the token fails, saveUserData is never
        // called.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(result -> {
                    String token = result;
                    saveUserData(token);
                });
    }

    private void saveUserData(String token) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Called only after a successful sign-in, so a current user is expected here.
        String userId = currentUser.getUid();

        String language = Locale.getDefault().getLanguage();
        String countryCode = "";

        try{
            // The country comes from the mobile network. It is empty on devices without telephony,
            // and then no "country" key is sent.
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null)
                countryCode = manager.getNetworkCountryIso();
        } catch (Exception e){
            countryCode = "";
        }

        DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        DatabaseReference usersReference = database.child("users").child(userId);

        Map<String, Object> updateValues = new HashMap<>();

        // Empty profile values are left out, so they do not overwrite existing data in the
        // database.
        if (!TextUtils.isEmpty(currentUser.getDisplayName())) {
            updateValues.put("username", currentUser.getDisplayName());
        }

        if (!TextUtils.isEmpty(currentUser.getEmail())) {
            updateValues.put("email", currentUser.getEmail());
        }

        if (!TextUtils.isEmpty(language)) {
            updateValues.put("language", language);
        }

        if (!TextUtils.isEmpty(token)) {
            updateValues.put("tokenid", token);
            // Keys starting with "/" are paths below users/<uid>. This adds one entry to the
            // notificationTokens map and keeps tokens already stored there.
            updateValues.put("/notificationTokens/" + token, "true");
        }

        if (!TextUtils.isEmpty(countryCode)) {
            updateValues.put("country", countryCode);
        }

            updateValues.put("version", "apostolica");
            updateValues.put("/versions/apostolica", "true");
            updateValues.put("os", "android");


        // updateChildren changes only the listed keys and leaves the user node's other children
        // alone. The write is not awaited.
        usersReference.updateChildren(updateValues);

                // With no stored purchase data, only the profile is written.
                String purchaseData = preferences.getString("purchaseData", null);
                if (purchaseData == null || purchaseData == ""){
                    return;
                }

                     try {
                                   // Each field is read with a strict getter. A missing or
                                   // mistyped field throws, and then no purchase record is
                                   // written.
                                   JSONObject purchase = new JSONObject(purchaseData);
                                   purchaseOrderId = purchase.getString("orderId");
                                   purchasePackageName = purchase.getString("packageName");
                                   purchaseProductId = purchase.getString("productId");
                                   purchaseTime = purchase.getLong("purchaseTime");
                                   purchaseState = purchase.getInt("purchaseState");
                                   purchaseToken = purchase.getString("purchaseToken");
                                   autoRenewing = purchase.getBoolean("autoRenewing");
                                   // The record is marked with platform "android", an active flag
                                   // set to true, and the FCM token, and it replaces anything
                                   // already at apostolica/<uid>.
                                   userApostolica = new UserApostolica(purchaseOrderId, purchasePackageName, purchaseProductId, purchaseTime, purchaseState, purchaseToken, autoRenewing, "android", true, token);
                                   database.child("apostolica").child(userId).setValue(userApostolica);
                     } catch (Exception e){
                     }





    }

    // END FCM
    //Activity Log

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Preferences are read before setTheme, and setTheme runs before setContentView, so the
        // chosen theme applies to the inflated layout.
        backupManager = new BackupManager(this);
        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE);
        showAds = preferences.getBoolean("salvarads", false);
        preferencesEditor = preferences.edit();
        isPurchased = preferences.getBoolean("compra_apostolica", false);
        themeMode = preferences.getInt("modo", 0);

        // Mode 0 keeps the manifest theme.
        if (themeMode >= 1) {
            setTheme(AppUtils.themeForMode(themeMode, Boolean.TRUE));
        }

        setContentView(R.layout.activity_sub_apostolica);

        String storage = AppUtils.getBaseUrl();
        // The download URL and header image come from the same AppUtils base URL.
        zipUrl = storage + "/tapostolica/apostolica.zip";
        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ImageView topImage = (ImageView) findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.imagemTopo);
        String topImageUrl = storage + "/res/drawable/geral/bibliaapostolica.jpg";
        // Shows a grey gradient while the image loads, and keeps it if the load fails.
        Picasso.get().load(topImageUrl).placeholder(com.pelnevio.bibleoffline_pt_mulher.R.drawable.degrade_bgrey).error(com.pelnevio.bibleoffline_pt_mulher.R.drawable.degrade_bgrey).into(topImage);

          unzipFolderPath = getFilesDir() + "/unzipFolder/";
          downloadedZipPath = getFilesDir() + "/DownloadedZip";
          filesPath = getFilesDir() + "/unzipFolder/files/";
          absoluteFilesPath = getFilesDir().getAbsolutePath() + "/unzipFolder/files/";

          priceProgressBar = findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.loadPrice);
          // Stays visible until showPrice hides it.
          priceProgressBar.setVisibility(View.VISIBLE);

          FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

          // Remote Config returns an empty string for unset keys, so the field defaults above
          // survive. The long and boolean getters return 0 and false when unset.
          if (!remoteConfig.getString("diasapostolica").isEmpty())
              campaignDays = remoteConfig.getString("diasapostolica");

          if (!remoteConfig.getString("campanhaapostolicatexto").isEmpty())
              campaignText = remoteConfig.getString("campanhaapostolicatexto");

          if (!remoteConfig.getString("campanhaapostolicakeys").isEmpty())
              campaignKeys = remoteConfig.getString("campanhaapostolicakeys");

        campaignMin = remoteConfig.getLong("campanhaapostolicamin");
        campaignMax = remoteConfig.getLong("campanhaapostolicamax");
          campaignEnabled = remoteConfig.getBoolean("campanhaapostolica");

          subscribeButton = findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.btnSub);
          subscribeButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  onSubscribeClick();
              }
          });

          subscribeButton2 = findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.btnSub2);
          subscribeButton2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  onSubscribeClick();
              }
          });

          // The campaign day count is formatted into the button label string.
          subscribeButton2.setText(getString(R.string.apo_botao, campaignDays));


        // Billing starts connecting before the intent extras are handled, so a forced download can
        // run while the price is still loading.
        setupBillingClient();

        // "download" forces the flag on and starts the download. "copy" installs straight from an
        // already unpacked SQL file when one exists, and downloads otherwise.
        Bundle extrasSub = getIntent().getExtras();
         if (extrasSub != null) {
                 Boolean download = extrasSub.getBoolean("download", false);
                 Boolean copy = extrasSub.getBoolean("copy", false);

                 if (download) {
                     preferencesEditor.putBoolean("compra_apostolica", true);
                     preferencesEditor.commit();
                     backupManager.dataChanged();
                     DownloadTask downloadTask = new DownloadTask();
                     downloadTask.execute(zipUrl);
                 }
                 if (copy) {
                     String unzipLocation = getFilesDir().toString() + "/unzipFolder/files/bancodedados";
                     File finalSqlFile = new File(unzipLocation + "/apostolica.sql");
                     if (finalSqlFile.exists())
                         finishSetup("apostolica", "AP-ARA");
                     else {
                         preferencesEditor.putBoolean("compra_apostolica", true);
                         preferencesEditor.commit();
                         backupManager.dataChanged();
                         DownloadTask downloadTask = new DownloadTask();
                         downloadTask.execute(zipUrl);
                     }
                 }
         }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            // The restore entry is a TextView inside the menu item's action view. Its click goes
            // to restoreClickListener, and its colours follow AppUtils.lightTema(themeMode).
            getMenuInflater().inflate(R.menu.sub_apostolica, menu);
            MenuItem restoreMenuItem = menu.findItem(R.id.restore_menu);

            TextView restoreMenu = (TextView) MenuItemCompat.getActionView(restoreMenuItem)
                    .findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.restore_mode_niv);
            restoreMenu.setOnClickListener(restoreClickListener);

            if (AppUtils.lightTema(themeMode)) {
                restoreMenu.setTextColor(Color.WHITE);
                restoreMenu.setBackgroundResource(com.pelnevio.bibleoffline_pt_mulher.R.drawable.border_textview_white);

            } else {
                restoreMenu.setTextColor(Color.BLACK);
                restoreMenu.setBackgroundResource(com.pelnevio.bibleoffline_pt_mulher.R.drawable.border_textview_black);

            }
        } catch (Exception e) {

        }
        // Any failure above leaves the menu without a working restore button, but the menu is
        // still created.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Call the superclass method first
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///// END Activity Log

    /// Download Methods

    public void startUnzip() throws IOException {
   try {
    // Shows a spinner that cannot be cancelled while the zip is unpacked. UnzipTask's
    // onPostExecute dismisses it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("Please Wait...");
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setCancelable(false);
    progressDialog.show();
    UnzipTask task = new UnzipTask();
    // Arguments are the zip file, the folder for extracted files, and the same folder as an
    // absolute path.
    task.execute(downloadedZipPath, filesPath, absoluteFilesPath);
   } catch (Exception e){

   }

}

    /**
     * Downloads a URL to downloadedZipPath and reports progress as a percentage. The outcome is
     * kept in downloadResult, not in the return value, and onPostExecute reads it to decide
     * whether to unzip.
     */
    class DownloadTask extends AsyncTask<String, String, String> {
        String downloadResult =  "";
        @Override
        protected String doInBackground(String... param) {
            try {
                URL url = new URL(param[0]);

                URLConnection connection = url.openConnection();
                connection.connect();

                // The total length in bytes is used for the percentage below.
                int fileLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                try {
                    OutputStream output = new FileOutputStream(downloadedZipPath);
                    try {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            // For example, with a 2,000,000-byte file, after 500,000 bytes the
                            // value is 500000*100/2000000 = 25. total is a long, so the
                            // multiplication does not overflow on large files.
                            total += count;
                            // publishing the progress....
                            // After this onProgressUpdate will be called
                            publishProgress("" + (int) ((total * 100) / fileLength));
                            // writing data to file
                            output.write(data, 0, count);

                        }
                    } finally {
                        // closing streams
                        output.close();
                    }
                } finally {
                    input.close();
                }

                // Set only after both streams closed without an exception.
                downloadResult = "true";

            } catch (Exception e) {

                 downloadResult = "false";

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Turns the published percentage string back into an int for the horizontal bar.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String unused) {
            try{
                progressDialog.dismiss();
            // Only a successful download goes on to unzip. The download dialog is dismissed first,
            // and startUnzip shows its own spinner.
            if (downloadResult.equalsIgnoreCase("true")){
                try {
                    startUnzip();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showSnackbar(R.string.errodown);
            }
            } catch (Exception e){
                            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setting progressbar
            progressDialog = new ProgressDialog(SubApostolicaActivity.this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Checks each entry of the downloaded zip, prepares its target paths, and then runs
     * ZipExtractor. Success continues to finishSetup, and any failure shows the download error.
     */
    private class UnzipTask extends AsyncTask<String, Void, Boolean> {

        private void ensureDirectory(File dir) {
            // mkdirs creates the whole missing chain. A failure throws, and doInBackground catches
            // it and returns false.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    throw new RuntimeException("Can not create dir " + dir);
                }
            }
        }

        private void extractEntry(ZipFile zipFile, ZipEntry ze, String unzipFolder) throws IOException {
            // A directory entry only needs its folder. For a file entry, missing parent folders
            // are created, then an output stream is opened and closed at the target path.
            if (ze.isDirectory()) {
                ensureDirectory(new File(unzipFolder, ze.getName()));
            } else {
                File f = new File(unzipFolder, ze.getName());
                if (!f.getParentFile().exists())
                    ensureDirectory(f.getParentFile());
                BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(ze));
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
                bos.flush();
                bos.close();
                bis.close();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String pathToZipWhithFileName = params[0];
            String unzipFolderRoot = params[1];
            // params[0] is the zip file and params[1] is the folder to extract into.
            File zip = new File(pathToZipWhithFileName);

            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zip);
                Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

                while (zipFileEntries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();

                    // Each entry name is resolved under the zip's canonical path. A name that
                    // leaves that prefix once canonicalised, such as "../x", makes the whole task
                    // return false before ZipExtractor runs.
                    File destinationPath = new File(zip.getCanonicalPath(), entry.getName());
                    if (!destinationPath.getCanonicalPath().startsWith(zip.getCanonicalPath())) {
                        //not unzipping files outside of the root extraction folder
                        return false;
                    } else {
                        extractEntry(zipFile, entry, unzipFolderRoot);
                    }
                }
                // Runs only after every entry has passed the check above. It gets the zip path,
                // the target folder and the zip's canonical path.
                ZipExtractor zipExtractor = new ZipExtractor(downloadedZipPath, filesPath, zip.getCanonicalPath());

                zipExtractor.unzip();

            } catch (Exception e) {

                return false;
            } finally {
                // The zip is closed on success and on failure. An error while closing is ignored,
                // so it does not change the result.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            try {
                // On success, finishSetup copies the database and navigates away. The dialog is
                // dismissed either way.
                if (success) {
                    finishSetup("apostolica", "AP-ARA");
                } else {
                    showSnackbar(R.string.errodown);
                }
                progressDialog.dismiss();
            } catch (Exception e){

            }

        }
    }

    // END Download Methods


}

/*
 * Shows a reading certificate screen. onCreate picks the theme from the "Options" preferences,
 * binds the text overlays and chooses an "en" or "pt" image prefix from the default locale. It
 * then reads the "tipo" extra: true puts the user's name and today's date over the certificate
 * image, and false loads a sample image. The name comes from the signed-in Firebase user's display
 * name, or else from a dialog. The share menu item renders the shareImage layout to a PNG in the
 * external cache and offers it through a FileProvider URI in a chooser.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress;

import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CertificadoActivity extends AppCompatActivity {

    ImageView certificateImage;

    TextView nameText;
    TextView dateText;
    TextView titleText;
    TextView subtitleText;

    /**
     * Theme mode from the "modo" preference. It defaults to 0, which keeps the manifest theme, and
     * it is reused in onCreateOptionsMenu to decide the icon tint.
     */
    Integer mode;

    private SharedPreferences settings;
    private SharedPreferences.Editor settingsEditor;
    private BackupManager backupManager;

    String languageCode;
    /**
     * Stays empty until onCreate sets it from AppUtils.getBaseUrl, so image loads must come after
     * that assignment.
     */
    String basePath = "";

    /**
     * Mostra certificado
     */
    protected void showCertificate() {
        // The text overlays are set visible only on this path; the sample-image path in onCreate
        // leaves them as the layout defines them.
        dateText.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        // Both a missing user and a user with no display name fall back to the name dialog. If
        // that dialog is cancelled, nameText keeps whatever text the layout gave it.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (user.getDisplayName() != null)
                nameText.setText(user.getDisplayName());
            else
                showNameDialog();
        } else {
            showNameDialog();
        }

        // "d MMMM yyyy" gives the day without a leading zero, the full month name in the
        // configuration locale, and a four-digit year.
        String timeStamp = new SimpleDateFormat("d MMMM yyyy", getResources().getConfiguration().locale)
                .format(Calendar.getInstance().getTime());

        dateText.setText(timeStamp);

        // With languageCode "pt" the URL ends in "/res/drawable/certificado/pt_certificado.jpg".
        Picasso.get().load(basePath + "/res/drawable/certificado/" + languageCode + "_certificado.jpg").into(certificateImage);
    }

    protected void shareCertificate() {
        try {
            View v1 = findViewById(R.id.shareImage);
            v1.setDrawingCacheEnabled(true);

            // The same view is fetched again as a ConstraintLayout so its first child's measured
            // size can set the capture size.
            ConstraintLayout layout = findViewById(R.id.shareImage);
            int height = layout.getChildAt(0).getHeight();
            // Forces a layout as tall as the first child and 100 pixels wider than it, so the
            // cached bitmap gets that size. This must run before buildDrawingCache.
            v1.layout(0, 0, layout.getChildAt(0).getWidth() + 100, height);
            v1.buildDrawingCache(true);
            // The cache bitmap is copied because the next line disables the cache and releases it.
            Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false); // clear drawing cache

            // The file name is fixed, so each share overwrites the previous image.
            File cachePath = new File(getApplicationContext().getExternalCacheDir(), "toshare.png");
            // The authority must equal the package name plus ".provider", which is the
            // FileProvider registered for the app, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", cachePath);

            FileOutputStream fOut = new FileOutputStream(cachePath);
            b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Lets the receiving app read the content URI without storage permission.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));

        } catch (Exception ex) {
            // Any failure, such as a missing view, an I/O error or a provider mismatch, is only
            // printed, and no chooser is shown.
            ex.printStackTrace();
        }
    }

    /**
     * Show dialog to enter name
     */
    protected void showNameDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        ViewGroup v1 = (ViewGroup) viewGroup.getChildAt(0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The content root's first child is passed as parent only to resolve layout params;
        // attachToRoot false keeps the view detached so the dialog can own it.
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.name_input_progresso, v1, false);
        final EditText nameInput = (EditText) alertDialogView.findViewById(R.id.input);

        builder.setView(alertDialogView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An empty input sets an empty name.
                nameText.setText(nameInput.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backupManager = new BackupManager(this);
        settings = getSharedPreferences("Options", MODE_PRIVATE);
        settingsEditor = settings.edit();

        mode = settings.getInt("modo", 0);

        if (mode >= 1) {
            // setTheme has to run before setContentView, or the inflated views keep the default
            // theme.
            setTheme(AppUtils.themeForMode(mode, true));
        }

        setContentView(R.layout.activity_certificado);

        basePath = AppUtils.getBaseUrl();

        certificateImage = (ImageView) findViewById(R.id.imageCertificado);
        dateText = (TextView) findViewById(R.id.data);
        nameText = (TextView) findViewById(R.id.nome);
        subtitleText = (TextView) findViewById(R.id.textosub);
        titleText = (TextView) findViewById(R.id.textotit);

        // Defaults to "en". Any language code containing "pt" switches to the Portuguese images.
        languageCode = "en";
        try {
            String l = Locale.getDefault().getLanguage();
            if (l != null) {
                if (l.contains("pt")) {
                    languageCode = "pt";
                }
            }
        } catch (Exception e) {
        }

        findViewById(R.id.line).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.minsal)).setVisibility(View.GONE);

        // With no extras the image view gets nothing. With extras but no "tipo" key, getBoolean
        // returns false, so the sample image is loaded.
        if (getIntent().getExtras() != null) {
            Boolean completed = Boolean.valueOf(getIntent().getExtras().getBoolean("tipo"));
            if (completed) {
                showCertificate();
            } else {
                Picasso.get().load(basePath + "/res/drawable/certificado/" + languageCode + "_exemplo.jpg").into(certificateImage);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_share) {
        super.onCreateOptionsMenu(menu_share);

        getMenuInflater().inflate(R.menu.menu_share, menu_share);

        // Icons are tinted white only when AppUtils.lightTema(mode) is true. mutate() keeps the
        // tint from changing other drawables that share the same resource state.
        if (AppUtils.lightTema(mode)) {
            for (int i = 0; i < menu_share.size(); ++i) {
                Drawable drawable = menu_share.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                shareCertificate();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Shows the introduction screen for one Bible book. The book code comes from the "livro" intent
 * extra, or defaults to "01O". A localized XML asset for that book is parsed with a pull parser,
 * and its fields fill text views. The parse also builds a tappable list of references; tapping one
 * stores book, chapter and verse in the "Options" preferences and opens a main activity. A header
 * image is downloaded in the background, and unless the "compra_noads" flag is set, an adaptive
 * banner ad is requested once after layout.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.introducao;

import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import model.Referencia;
import app.bible.ui.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IntroducaoGeralActivity extends AppCompatActivity {

    /**
     * Read from "compra_noads"; when true no AdView is created, so adView stays null and the
     * lifecycle methods below skip it.
     */
    Boolean noAds;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private BackupManager backupManager;
    /**
     * The "modo" preference: 0 keeps the default theme and gets the scroll-dependent icon tint,
     * while 1 or more picks a theme through AppUtils.themeForMode.
     */
    Integer mode;
    /**
     * The "versaob" preference; it selects the book names and the asset language folder used by
     * readAssetFile.
     */
    String version;
    String[] bookNames;
    TextView authorText;
    TextView dateText;
    TextView keywordsText;
    TextView sourcesText;
    TextView charactersText;
    TextView summaryText;
    String book;
    /**
     * Parse-time scratch: each closing ver tag saves the current title, chapter and verse, so
     * titulo and cap must close before their ver.
     */
    Integer chapter;
    Integer verse;
    String title;
    /**
     * Newline-joined buffer of item texts; it is emptied after each fontes or curiosidades block
     * and later reused for the reference titles.
     */
    String itemsText="";
    /**
     * Text of the latest TEXT event, read by every end tag; an element with no text of its own
     * picks up whatever text came before it, including whitespace between tags.
     */
    private String lastText;

    private FrameLayout adContainer;
    private AdView adView;
    TextView curiosityText;
    ImageView eventImage;
    String imageUrl;


    /**
     * Downloads and decodes the first URL off the UI thread; any failure returns null, which
     * onPostExecute passes to setImageBitmap, leaving the view without a bitmap.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView target;

        public ImageLoadTask(ImageView target) {
            this.target = target;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urldisplay = strings[0];
            Bitmap mIcon11 = null;
            try {
            // The stream is closed by try-with-resources, and the outer catch swallows both
            // network and decode errors.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            }
            } catch (Exception e) {
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            target.setImageBitmap(result);
        }
    }



    /**
     * Splits on newlines and wraps each line in a BulletSpan with a 10 dp gap width, putting
     * newlines only between lines; for example "a\nb" becomes two bulleted lines with no trailing
     * newline.
     */
    private SpannableStringBuilder buildBulletText(String text){
        final String[] parts = text.split("\n");

        // At a density of 2.0 this is 20 px; the float is truncated to int.
        final int  bulletRadius =  (int)dpToPx(10);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for(int i=0;i<parts.length;i++) {
            String mystr = parts[i];


            SpannableString bss = new SpannableString(mystr);
            bss.setSpan(new BulletSpan(bulletRadius),0, mystr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(bss);
            if(i+1 < parts.length)
                ssb.append("\n");
        }

        return ssb;


    }

    /**
     * Like buildBulletText, but each line keeps its own newline inside its span and another
     * newline is added between lines. So "A\nB" becomes "A\n\nB\n", and line i opens
     * references.get(i), because parseXml joins the titles in list order.
     */
    private SpannableStringBuilder buildClickableText(String text){
        final String[] parts = text.split("\n");

        final int  bulletRadius =  (int)dpToPx(10);

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        for(int i=0;i<parts.length;i++) {
            String mystr = parts[i] + "\n";


            SpannableString bss = new SpannableString(mystr);
            bss.setSpan(new BulletSpan(bulletRadius),0, mystr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Final copy of the loop index for the anonymous span to capture.
            final int j = i;
            // Opens the reader at the chapter and verse of this reference
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                    Log.v("introducao", "cliquei");
                    // A title containing a newline would add extra lines beyond the list size;
                    // this guard prevents an out-of-range lookup.
                    if (j >= references.size()) return;
                    // The book is this screen's book; only the chapter and verse come from the
                    // tapped reference.
                    prefsEditor.putString("livro", book);
                    prefsEditor.putInt("cap", references.get(j).chapter);
                    prefsEditor.putInt("ver", references.get(j).verse);

                    // commit writes synchronously, so the values are stored before the next
                    // activity starts; dataChanged then asks for a backup.
                    prefsEditor.commit();
                    backupManager.dataChanged();
                    // An "escolheumenu" value of 1, also the default, opens the drawer variant;
                    // any other value opens the plain main activity.
                    Integer escolheumenu = prefs.getInt("escolheumenu", 1);
                    Intent intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
                    if (escolheumenu == 1) {
                        intent = new Intent(getApplicationContext(), YourAppMainActivityDrawer.class);
                    } else {
                        intent = new Intent(getApplicationContext(), YourAppMainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };
            bss.setSpan(clickableSpan, 0, mystr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(bss);
            if(i+1 < parts.length)
                ssb.append("\n");
        }

        return ssb;


    }

    private float dpToPx(int dp) {
        // Converts dp to px by multiplying by the display density.
        final float scale = this.getResources().getDisplayMetrics().density;
        return dp * scale ;
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.

        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width to dp, e.g. 1080 px at density 2.75 gives 392 after truncation.
        int adWidth = (int) (widthPixels / density);

        // Create an ad size with the device width.

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    @Override
    protected void onCreate(Bundle lastInstanceState) {
        super.onCreate(lastInstanceState);

        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        version = prefs.getString("versaob", getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(version, this);
        noAds=prefs.getBoolean("compra_noads",false);

        // The theme has to be set before setContentView so the inflated views use it.
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode, false));

        setContentView(R.layout.activity_introducao_geral);
        adContainer = (FrameLayout) this.findViewById(R.id.ad_view_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // Swallows the case where no action bar is available.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){}
        CollapsingToolbarLayout col =(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        AppBarLayout appbar = (AppBarLayout)findViewById(R.id.app_bar);

        // Mode 0 collapses to a black title, so the listener turns the up arrow and overflow icon
        // black once the bar has scrolled more than 200 px (offset below -200), and white
        // otherwise.
        if(mode == 0) {

            col.setCollapsedTitleTextColor(Color.BLACK);
            col.setExpandedTitleColor(Color.WHITE);


            // Tints the back arrow and overflow icon depending on how far the app bar is collapsed
            appbar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
                Drawable setaatras = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null);
                if (verticalOffset < -200) {
                    Log.v("introducao", verticalOffset + " - 1");
                    setaatras.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                    getSupportActionBar().setHomeAsUpIndicator(setaatras);
                    Drawable myFabSrc = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null);
                    myFabSrc.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setOverflowIcon(myFabSrc);
                } else {
                    Log.v("introducao", verticalOffset + " - 2");
                    setaatras.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                    getSupportActionBar().setHomeAsUpIndicator(setaatras);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    Drawable myFabSrc = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null);
                    myFabSrc.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                    toolbar.setOverflowIcon(myFabSrc);
                }
            });
        }
        else {
            // Other modes use white for both title states and set a white arrow once, without a
            // listener.
            col.setCollapsedTitleTextColor(Color.WHITE);
            col.setExpandedTitleColor(Color.WHITE);
            Drawable setaatras =ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_white_black_24dp, null);
            setaatras.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(setaatras);

        }


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.hide();
        fab.setOnClickListener(view -> showSnackbar(view));
        authorText=(TextView)this.findViewById(R.id.subautor);
        dateText=(TextView)this.findViewById(R.id.subdata);
        keywordsText=(TextView)this.findViewById(R.id.subpchave);
        sourcesText=(TextView)this.findViewById(R.id.subfontes);
        charactersText=(TextView)this.findViewById(R.id.subperson);
        summaryText=(TextView)this.findViewById(R.id.subresumo);
        curiosityText=(TextView)this.findViewById(R.id.subcurio);

        eventImage = (ImageView)this.findViewById(R.id.event_image);
         // Default used when there are no extras; otherwise it is overwritten first, so a later
         // failure in the title or image step still leaves the extra's value for loadXml.
         book="01O";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                book = extras.getString("livro");
                setTitle(bookNames[AppUtils.getBookIndex(book)]);
                // For book "01O" this ends in "/res/drawable/introducao/01O.jpg".
                imageUrl = AppUtils.getBaseUrl() + "/res/drawable/introducao/"+book+".jpg";
                new IntroducaoGeralActivity.ImageLoadTask(eventImage).execute(imageUrl);
            }catch (Exception e) {

            }

        }
        // Runs synchronously after all views are found, because parseXml writes straight into
        // them.
        loadXml();

        if (!noAds) {
            adView = new AdView(this);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container turns black only once an ad has actually loaded.
                    adContainer.setBackgroundColor(Color.BLACK);
                }
            });

            // Fires on every layout pass and is never removed; loadAdOnce turns this into a single
            // request made after the container has been laid out.
            adContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> loadAdOnce());
        }

    }

    private void loadAdOnce() {
        // The flag is set before loadAd, so any layout passes after the first do nothing.
        if (!adRequested) {
            adRequested = true;
            loadAd();
        }

    }

    private Boolean adRequested = false;

    /**
     * Sets the unit id and the screen-width adaptive size on the view, then loads the ad.
     */
    private void loadAd() {
        AdSize adSize = getAdSize();
        adView.setAdUnitId(getString(R.string.banner_versoes));
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    /**
     * Chooses the folder "PT" for Portuguese versions and "EN" otherwise, then overrides it with
     * "ES" for the four listed Spanish versions. For example, "nvies" with book "01O" reads
     * "introducao/ES/01O.xml"; on an IOException it returns null.
     */
    private String readAssetFile(String filename) {
        AssetManager am = getApplicationContext().getAssets();
        String xml = null;
        try {
            String lingua="PT";
            if(!(AppUtils.isPortuguese(version)))
                lingua="EN";
            if(version.contentEquals("nvies") || version.contentEquals("spanish_reina_valera_1909") || version.contentEquals("spanish_reina_valera_nt_1858") || version.contentEquals("spanish_sagradas_escrituras_1569"))
                lingua="ES";
            try (InputStream inputStream=am.open("introducao/"+lingua+"/"+filename)) {
            // The buffer is sized by available() and filled with one read, then decoded with the
            // platform default charset.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            xml=new String(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return xml;
    }


    private void loadXml(){
        String xmlContent = readAssetFile(book+".xml");
        parseXml(xmlContent);
    }

    /**
     * Filled in document order by parseXml; its indexes line up with the lines of the clickable
     * text.
     */
    ArrayList<Referencia> references = new ArrayList<Referencia>();
    private static void showSnackbar(View view){
        Snackbar.make(view, "Replace with your own action", 0)
                .setAction("Action", null).show();
    }



    /**
     * Any exception ends parsing silently, including a null xml or a non-numeric cap or ver value.
     * Views not yet reached stay unset, and the reference list view is never added.
     */
    public void parseXml(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader (xml ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for TEXT events, but it is only used in the END_TAG branch.
                String elementName = xpp.getName();

                switch (eventType) {


                    case XmlPullParser.END_TAG:

                        // Tag names are matched without regard to case; each end tag takes
                        // lastText as its value.
                        if(elementName.equalsIgnoreCase("autor")) {
                            authorText.setText(lastText);
                        }
                        if(elementName.equalsIgnoreCase("data")){
                            dateText.setText(lastText);
                        }
                        if(elementName.equalsIgnoreCase("pchave")){
                            keywordsText.setText(lastText);
                        }
                        if(elementName.equalsIgnoreCase("personagens")){
                            charactersText.setText(lastText);
                        }

                        if(elementName.equalsIgnoreCase("resumo")){
                            summaryText.setText(lastText);
                        }
                        if(elementName.equalsIgnoreCase("titulo")){
                            title=lastText;
                        }
                        if(elementName.equalsIgnoreCase("cap")){
                            chapter=Integer.valueOf(lastText);
                        }
                        if(elementName.equalsIgnoreCase("ver")){
                            verse=Integer.valueOf(lastText);
                            // Saves the title, chapter and verse currently held, so it records
                            // whatever values were set most recently.
                            references.add(new Referencia(title,chapter,verse));
                        }
                        if(elementName.equalsIgnoreCase("item")){
                            if(itemsText.contentEquals(""))
                                itemsText=lastText;
                                        else
                                itemsText=itemsText+"\n"+lastText;
                        }

                        // Both fontes and curiosidades consume all items collected since the last
                        // reset, so items must sit inside one of these blocks.
                        if(elementName.equalsIgnoreCase("fontes") ) {


                            sourcesText.setText(buildBulletText(itemsText));
                            itemsText="";
                        }

                        if(elementName.equalsIgnoreCase("curiosidades") ) {
                            curiosityText.setText(buildBulletText(itemsText));
                            itemsText="";
                        }

                        Log.d("introducao", "Text " + xpp.getText());

                        break;




                    case XmlPullParser.TEXT:
                        lastText = xpp.getText();
                        break;
                }

                eventType = xpp.next();
            }
            Log.d("introducao", "End document");

            // After the document ends, one TextView listing every reference title is added to the
            // linearpontos container.
            LinearLayout l=(LinearLayout)findViewById(R.id.linearpontos);
            TextView t = new TextView(this);
            // API 21 and later use the Material medium text appearance; older versions fall back
            // to a plain 16 sp size.
            if (Build.VERSION.SDK_INT >= 21) {
                t.setTextAppearance(this, android.R.style.TextAppearance_Material_Medium);
            } else {
                t.setTextSize(16);
            }
            itemsText="";
            for(int i=0; i< references.size(); i++) {

                if(itemsText.contentEquals(""))
                itemsText=references.get(i).title;
                else
                    itemsText=itemsText+"\n"+references.get(i).title;

            }
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            t.setMovementMethod(LinkMovementMethod.getInstance());
            t.setText(buildClickableText(itemsText));

            l.addView(t);

        } catch (Exception e) {
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id){
            // The toolbar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView exists only when ads are enabled, so every lifecycle forward checks for null.
        if (adView != null) {
            adView.destroy();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}

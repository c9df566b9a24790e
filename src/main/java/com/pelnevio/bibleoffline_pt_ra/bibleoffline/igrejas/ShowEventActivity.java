/*
 * Shows one church event: its description, start and end dates, church, address and image, with a
 * map link, a share action and, for the event's owner, edit and delete buttons. onCreate applies
 * the saved theme, then fills the event fields in one of two ways: from a one-time database read
 * when an "id" extra is present, or straight from the other intent extras. In both cases it calls
 * displayEvent once those fields are set. displayEvent binds the views, moves a weekly event's
 * date to its next occurrence, starts the image download and wires the click handlers, which read
 * the same fields later. Deleting removes the event from its database indexes, its location entry
 * and its stored image, then opens the churches screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.firebase.geofire.GeoFire;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.bible.model.Event;
import app.bible.ui.AppUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Event state lives in instance fields, so the listeners created in displayEvent read whatever
 * values the fields hold when they are clicked.
 */
public class ShowEventActivity extends AppCompatActivity {
    private DatabaseReference database;
    private DatabaseReference geoFireRef;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;
    TextView descView, dateView, placeView;
    TextView churchView, dateView2, frequencyView, nextView;

    LinearLayout placesLayout, placesInnerLayout;
    /**
     * A frequency of 1 marks a weekly event. mode is the theme mode saved under "modo", 0 when
     * unset.
     */
    Integer frequency, mode;
    /**
     * dateText is the date the share link sends: the formatted start, or for weekly events the
     * next occurrence.
     */
    String eventName, description, address, dateText, imageUrl, churchName, ownerUid, churchId;
    String eventKey, eventId, bibleVersion;
    /**
     * These are milliseconds since the epoch, as passed to Date. displayEvent unboxes both, so
     * they must be set before it runs.
     */
    Long startTime,endTime;
    /**
     * Filled from intent extras with a default of 0; openMap builds its geo URI from them.
     */
    double latitude,longitude;
    ImageView eventImage;
    /**
     * Fetches a bitmap from a URL off the main thread and shows it in the given view when done.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String urlString = urls[0]; // URL to call
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(urlString);
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = imgUrl.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } catch (Exception exception) {
            // Any failure, whether a bad URL, a network error or a decode error, is logged and
            // leaves bitmap null.
            Log.e("Error", exception.getMessage());
            exception.printStackTrace();
        }
        return bitmap;
    }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result clears the image view.
            imageView.setImageBitmap(result);
        }
    }
    /**
     * Escapes only the characters that would end or split a query value (%, &, =, # and +), so
     * that, for example, an image URL's "&token=" stays inside the url parameter.
     */
    private static String queryValue(String value) {
        // % is escaped first so the % signs added by the later replacements are not escaped again;
        // "a&b" becomes "a%26b", not "a%2526b". String.valueOf turns a null value into the text
        // "null".
        return String.valueOf(value).replace("%", "%25").replace("&", "%26")
                .replace("=", "%3D").replace("#", "%23").replace("+", "%2B");
    }
    private void openMap(){
        // The geo URI centres on the coordinates and searches for the address text, appended
        // unescaped.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + latitude + ","+ longitude +"?q=" + address));
        startActivity(intent);
    }
    /**
     * Needs the event fields set beforehand. It is called either directly from onCreate or from
     * the database read callback.
     */
    public void displayEvent(){
        Date d = new Date(startTime);
        Date f = new Date(endTime);
        // Long date with short time in the device locale, used for both the start and end labels.
        DateFormat dat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
        dateText = dat.format(d);
        String dStart = dat.format(d);
        String dEnd = dat.format(f);
        descView = findViewById(R.id.desc);
        dateView = findViewById(R.id.dataLabel);
        dateView2 = findViewById(R.id.dataLabel2);
        churchView = findViewById(R.id.igreja);
        placeView = findViewById(R.id.local);
        eventImage = findViewById(R.id.event_image);
        frequencyView = findViewById(R.id.datafTextView);
        nextView = findViewById(R.id.dataiTextView);
        placesLayout = findViewById(R.id.placesIntent);
        placesInnerLayout = findViewById(R.id.placesIntentIn);


        descView.setText(description);
        dateView.setText(dStart);
        dateView2.setText(dEnd);
        churchView.setText(churchName);
        placeView.setText(address);

        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout)
                findViewById(R.id.toolbar_layout);
        toolbarLayout.setTitle(eventName);

        // The place row, its inner layout and the address text all open the same map view.
        placesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
        placesInnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });
        placeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMap();
            }
        });

        // For a weekly event, the start label shows the next date on the start's weekday instead
        // of the original start.
        if (frequency == 1) {
            nextView.setText(getString(R.string.event_next));
            Calendar cal = Calendar.getInstance(); // creates calendar
            int week = cal.get(Calendar.DAY_OF_WEEK); // returns current day
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(d);
            int repeat = cal2.get(Calendar.DAY_OF_WEEK); // returns repeat day
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). With today Tuesday (3) and the
            // event on Friday (6), 3 days are added. When the weekdays match, 0 is added and the
            // date stays today, whatever the hour.
            if (week <= repeat) {
                int sub = repeat - week;
                cal.add(Calendar.DATE, sub);
            } else {
                // Wraps into next week: with today Friday (6) and the event Tuesday (3), 7 - (6 -
                // 3) = 4 days are added, landing on Tuesday.
                week = 7 - (week - repeat);
                cal.add(Calendar.DATE, week);
            }
            // Set time of day to next repeating event
            cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
            // Only hour and minute are copied from the start, so seconds and milliseconds keep the
            // current time's values.
            cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
            cal.setTimeZone(cal2.getTimeZone());

            // dateText is overwritten too, so the shared link carries the next occurrence rather
            // than the first start.
            String s = dateText = dat.format(cal.getTime());
            dateView.setText(s);
            // The second label becomes the weekday and start hour followed by the end hour of the
            // original end time, for example "Tue, 19h30 - 21h00" in an English locale.
            SimpleDateFormat startFormat = new SimpleDateFormat("EEE, HH'h'mm", Locale.getDefault());
            SimpleDateFormat endFormat = new SimpleDateFormat(" - HH'h'mm", Locale.getDefault());
            String fStart = startFormat.format(cal.getTime());
            String fEnd = endFormat.format(f);
            dateView2.setText(fStart+fEnd);
            frequencyView.setText(getString(R.string.event_weekly));
        }

        // Without an image URL the layout's own image stays in place.
        if (imageUrl != null) new ImageDownloadTask(eventImage).execute(imageUrl);
        FloatingActionButton shareFab = findViewById(R.id.fab);
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each value is escaped so delimiters inside it cannot break the query; a null
                    // value is sent as the text "null".
                    String extras = "versao=" + queryValue(bibleVersion) + "&nome=" + queryValue(eventName)
                            + "&endereco=" + queryValue(address) + "&data=" + queryValue(dateText)
                            + "&place=" + queryValue(churchName) + "&id=" + queryValue(eventKey)
                            + "&url=" + queryValue(imageUrl);
                    String url = "https://events.example/app/eventos.php?" + extras;
                    // Spaces become %20; queryValue has escaped the delimiters inside the values.
                    url = url.replace(" ", "%20");
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
                    i.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(Intent.createChooser(i, getString(R.string.share_dialog)));
                } catch (Exception e) { }
            }
        });

        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser user = auth.getCurrentUser();
            // Edit and delete appear only for a signed-in user whose uid equals the event's owner
            // uid. If ownerUid is null, contentEquals throws, the outer catch swallows it and both
            // buttons stay hidden.
            if (user != null && ownerUid.contentEquals(user.getUid())) {
                final Button editButton = (Button) findViewById(R.id.editButton);
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // EditEventActivity receives only the event key, under "key".
                        Intent editIntent = new Intent(ShowEventActivity.this, EditEventActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("key", eventKey);
                        editIntent.putExtras(extras);
                        startActivity(editIntent);
                    }
                });
                final Button deleButton = (Button) findViewById(R.id.deleButton);
                deleButton.setVisibility(View.VISIBLE);
                deleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder deleDialog = new AlertDialog.Builder(ShowEventActivity.this);
                        // Not cancelable, so the dialog closes only through Yes or No.
                        deleDialog.setMessage(getString(R.string.event_del_dialog))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                        database = FirebaseDatabase.getInstance().getReference();
                        geoFireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");
                        GeoFire geoFire = new GeoFire(geoFireRef);
                         DatabaseReference eventosRef = database.child("eventos").child(eventKey);
                        // Remove event from user and remove from database
                        try {
                            DatabaseReference userRef = database.child("users").child(ownerUid)
                                    .child("eventos").child(eventKey);
                            userRef.removeValue();
                        } catch (Exception e) {
                        }
                        // Remove event from church and remove from database
                        try {
                            DatabaseReference localRef = database.child("igrejas").child(churchId)
                                    .child("eventos").child(eventKey);
                            localRef.removeValue();
                        } catch (Exception e) {}
                        // removeLocation and removeValue are started without waiting for them, so
                        // the screen switches before they complete.
                        geoFire.removeLocation(eventKey);
                        eventosRef.removeValue();
                        Log.v("Evento", String.valueOf(imageUrl));
                        // The stored image is addressed by the event key rather than by imageUrl,
                        // and is deleted only when imageUrl is non-empty.
                        if (imageUrl != null && imageUrl.length()>0) {
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            String ref = "eventos/" + eventKey;
                            StorageReference storageRef = storage.getReference()
                                    .child(ref);
                            // Both the success and the failure of the storage delete are ignored.
                            storageRef.delete()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // File deleted successfully
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            // Uh-oh, an error occurred!
                                        }
                                    });
                        }
                        // Opens the churches main screen; this activity itself is not finished
                        // here.
                        Intent delI = new Intent(ShowEventActivity.this, com.pelnevio.igrejas.IgrejasMainActivity.class);
                        startActivity(delI);
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog alertDeleDialog = deleDialog.create();
                        alertDeleDialog.show();
                    }
                });
            }
        } catch (Exception e) { }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // The theme is set before setContentView so the layout inflates with it; mode 0 keeps the
        // manifest theme.
        mode = prefs.getInt("modo", 0);
        // The Bible version falls back to the app's string resource and is sent as "versao" in the
        // share link.
        bibleVersion = prefs.getString("versaob", getString(R.string.versaob));
        if (mode >= 1) setTheme(AppUtils.themeForMode(mode,false));
        setContentView(R.layout.activity_show_event);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the Up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read the event from the intent extras
        Intent intent = getIntent();
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Check to see if app was opened using App Link
                if (extras.getString("id") != null) {
                    eventId = extras.getString("id");
                    Log.v("App Links N", eventId);
                    database = FirebaseDatabase.getInstance().getReference();
                    ValueEventListener valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange (DataSnapshot dataSnapshot) {
                            Event event = dataSnapshot.getValue(Event.class);
                            // A missing node yields null, and the screen then stays without event
                            // data.
                            if (event == null) return;
                            eventName = event.nome;
                            description = event.desc;
                            // The node key doubles as eventKey, which share, edit and delete use.
                            eventKey = eventId;
                            address = event.endereco;
                            startTime = event.dataini;
                            endTime = event.datafim;
                            churchName = event.place_name;
                            imageUrl = event.url_image;
                            ownerUid = event.uid;
                            churchId = event.place_id;
                            frequency = event.freq;
                            displayEvent();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    };
                    // A single read, so later changes to the node do not refresh the screen.
                    database.child("eventos").child(eventId)
                            .addListenerForSingleValueEvent(valueEventListener);
                } else {
                    eventName = extras.getString("nome");
                    description = extras.getString("desc");
                    eventKey = extras.getString("key");
                    address = extras.getString("endereco");
                    // Absent numeric extras default to 0: 0 ms for the times, 0 for frequency (not
                    // weekly) and 0 for the coordinates.
                    startTime = extras.getLong("dataini");
                    endTime = extras.getLong("datafim");
                    churchName = extras.getString("igreja");
                    imageUrl = extras.getString("url_image");
                    ownerUid = extras.getString("uid");
                    churchId = extras.getString("place_id");
                    frequency = extras.getInt("freq",0);
                    latitude = extras.getDouble("latitude",0);
                    longitude = extras.getDouble("longitude",0);
                    displayEvent();
                }
            }
            
        } catch (Exception e) { }
        // Runs whether or not loading succeeded, and before an "id" read returns. Light-theme
        // modes get a white Up icon, overflow icon and title.
        if (AppUtils.lightTema(mode)) {
            toolbar.getNavigationIcon().setColorFilter(getResources()
                    .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.getOverflowIcon().setColorFilter(getResources()
                    .getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(Color.WHITE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up simply finishes this activity, returning to whatever screen started it.
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Edits an event stored in the Firebase Realtime Database. When launched with a "key" extra, it
 * loads that event into the form, and it lets the user set start and end date-times through a
 * two-step dialog and pick an image, which is scaled to the screen and rotated by its EXIF tag for
 * preview. On save the form is validated and the address geocoded; with a picked image, the file
 * goes to the upload service first and the event is written when the service's broadcast returns a
 * download URL, otherwise it is written at once. Writing stores the event, a per-user index flag
 * and a GeoFire location, all under the same event key, then opens the main list activity. The
 * fields fileUri, downloadUrl, startCalendar, endCalendar, placeName and frequency carry state
 * between these callbacks, and the broadcast receiver is only live between onStart and onStop.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.bible.model.Event;
import app.bible.ui.AppUtils;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyDownloadService;
import com.pelnevio.bibleoffline_pt_ra.android.services.MyUploadService;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditEventActivity extends AppCompatActivity {

    EditText nameEdit;
    EditText descriptionEdit;
    LinearLayout placesLayout;
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    LinearLayout placeAutocompleteLayout;
    LinearLayout imageLayout;
    RelativeLayout timeLayout;
    EditText addressEdit;
    EditText churchEdit;
    EditText imageEdit;
    DatePicker datePicker;
    TimePicker timePicker;
    TextView dateLabel;
    TextView startDateLabel;
    TextView endDateLabel;
    /**
     * Chosen start and end instants; both stay null until a picker dialog finishes or loadEvent
     * fills them, and a null value blocks saving.
     */
    Calendar startCalendar;
    Calendar endCalendar;
    ImageView imageView;
    String placeId;
    String placeName;
    /**
     * Spinner position of the selected frequency, stored as is in the event and fed back to
     * setSelection when loading.
     */
    Integer frequency;
    Spinner frequencySpinner;
    /**
     * Geocoded coordinates of the typed address, set on each save click; when null, no GeoFire
     * entry is written.
     */
    LatLng location;
    private BroadcastReceiver transferReceiver;
    private ProgressDialog progressDialog;
    private FirebaseAuth auth;
    /**
     * Presets for the picker dialogs, filled from the stored event's millisecond timestamps in
     * loadEvent.
     */
    Date startDate;
    Date endDate;
    /**
     * Database child key from the launch extra "key"; the same key names the event node, the
     * user's index entry, the GeoFire entry and the uploaded file.
     */
    String eventKey;
    /**
     * URL saved with the event; it keeps the loaded event's value unless a new upload supplies
     * downloadUrl.
     */
    String imageUrl;

    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private BackupManager backupManager;

    Integer themeMode;

    Button saveButton;
    Button okButton;
    /**
     * Rotated preview of the picked image; it is only shown, since the upload sends the original
     * fileUri.
     */
    Bitmap selectedBitmap=null;
     int defaultMode = 1;
     int maxItems = 10;

    private DatabaseReference eventsRef;
    private DatabaseReference geofireRef;
    /**
     * Download URL returned by the upload service; a non-null value is what makes loadImagePreview
     * save the event.
     */
    private Uri downloadUrl = null;
    /**
     * Content URI of the picked image; when non-null, saving goes through the upload first.
     */
    private Uri fileUri = null;

    /**
     * Child name used in the event path, in the per-user index and as the upload's child name.
     */
    private static final String TAG_EVENTS = "eventos";


    /**
     * Derives BitmapFactory's inSampleSize as the smaller of the rounded height and width ratios,
     * so the decoded image stays at least about the requested size on one side. For height 2000,
     * width 1000, reqHeight 500 and reqWidth 400: round(4.0)=4 and round(2.5)=3, so 3 is returned.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits in both dimensions keeps a sample size of 1 and is decoded at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: a bounds-only pass reads the image dimensions, calculateInSampleSize
     * picks the reduction, and a second pass decodes the pixels at that reduction.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri,
                                             int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input;
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            input = null;
            e.printStackTrace();
        }
        BitmapFactory.decodeStream(input, null, options);
        closeQuietly(input);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The first decode consumed the stream, so a fresh one is opened for the real decode.
        try {
            input = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            input = null;
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input , null, options);
        closeQuietly(input);
        return bitmap;
    }

    /**
     * Accepts null because a failed openInputStream leaves the stream variable null; close errors
     * are only printed.
     */
    private static void closeQuietly(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * DatePicker months are zero-based like Calendar's, so they pass straight through. Only year,
     * month and day are set, so the hour, minute, second and millisecond keep the values of the
     * moment getInstance was called.
     */
    public static Date getDateFromPicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /**
     * Combines the date picker's day with the time picker's hour and minute into one Calendar;
     * seconds are forced to 0, while milliseconds keep the current instant's value.
     */
    public static Calendar getCalendarFromPickers(DatePicker datePicker, TimePicker timePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();
        int hour=0;
        int min=0;
        // getHour and getMinute exist from API 23; older devices use the getCurrentHour and
        // getCurrentMinute forms.
        if (Build.VERSION.SDK_INT >= 23 ){
            hour = timePicker.getHour();
            min = timePicker.getMinute();
        }
        else{
            hour = timePicker.getCurrentHour();
            min = timePicker.getCurrentMinute();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, min, 0);
        return calendar;
    }

    /**
     * Safe to call whether or not a progress dialog was ever created or is still showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Opens the system content picker filtered to images; the chosen URI comes back in
     * onActivityResult.
     */
    private void launchCamera() {
        Log.d("Storage#AddEvent", "launchCamera");

        // Pick an image from storage
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 101 is the one onActivityResult checks before reading the picked image.
        startActivityForResult(intent, 101);
    }

    /**
     * Reads the download URL and file URI from a transfer result, then lets loadImagePreview save
     * the event if a download URL arrived.
     */
    private void readTransferExtras(Intent data) {
        // Get download URL from intent
        downloadUrl = data.getParcelableExtra("extra_download_url");
        // Get file URI from intent
        fileUri = data.getParcelableExtra("extra_file_uri");
        // Show the uploaded image and save the event
        loadImagePreview(auth.getCurrentUser());
    }

    /**
     * Runs a two-step dialog: the first OK press swaps the date picker for the time picker, and
     * the second builds startCalendar from both pickers and updates the label. Any exception while
     * building the dialog is swallowed, so the dialog simply does not appear.
     */
    private void showStartDatePicker() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_date);
            Button cancelButton =(Button) dialog.findViewById(R.id.cancelButton);
            // The button, pickers, time layout and label are stored in activity fields shared with
            // the end-date dialog, so they always refer to the most recently opened dialog.
            okButton =(Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Inicial");

            datePicker =(DatePicker) dialog.findViewById(R.id.datePicker1);
            Calendar calendar = Calendar.getInstance();
            // The dialog opens on the stored start date that loadEvent set.
            calendar.setTime(startDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);
            timePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);

            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            datePicker.setVisibility(View.VISIBLE);
            // Only the date step is visible at first; the time step's visibility is what the OK
            // handler tests to know which step it is on.
            timeLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The date picker being visible means this press ends the date step; the
                    // chosen date is shown above the time picker and the button label changes for
                    // the time step.
                    if (datePicker.getVisibility() == View.VISIBLE){
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        SimpleDateFormat SDF2 = new SimpleDateFormat("EEE, MMM dd - yyyy",java.util.Locale.getDefault());
                        String dateString = SDF2.format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateString);
                        okButton.setText("Definir Hora Inicial");
                    } else{
                        SimpleDateFormat SDFh = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy",java.util.Locale.getDefault());
                        // Only this second press commits startCalendar, so cancelling after the
                        // date step leaves the earlier value unchanged.
                        startCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String dateString = SDFh.format(startCalendar.getTime());
                        startDateLabel.setText(dateString);
                        dialog.dismiss();
                    }
                }
            });

            dialog.show();

        }catch (Exception e){
        }

    }

    /**
     * Same two-step flow as the start dialog, preset from endDate and committing endCalendar and
     * the end label.
     */
    private void showEndDatePicker() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.custom_dialog_date);
            Button cancelButton =(Button) dialog.findViewById(R.id.cancelButton);
            okButton =(Button) dialog.findViewById(R.id.okButton);
            okButton.setText("Definir Data Final");
            datePicker =(DatePicker) dialog.findViewById(R.id.datePicker1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

            timeLayout = (RelativeLayout) dialog.findViewById(R.id.horaLinear);
            dateLabel = (TextView) dialog.findViewById(R.id.dateLabel);
            timePicker = (TimePicker)dialog.findViewById(R.id.timePicker1);
            timePicker.setIs24HourView(true);

            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            datePicker.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.INVISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (datePicker.getVisibility() == View.VISIBLE){
                        timeLayout.setVisibility(View.VISIBLE);
                        datePicker.setVisibility(View.INVISIBLE);
                        SimpleDateFormat SDF2 = new SimpleDateFormat("EEE, MMM dd - yyyy",java.util.Locale.getDefault());
                        String dateString = SDF2.format(getDateFromPicker(datePicker));
                        dateLabel.setText(dateString);
                        okButton.setText("Definir Hora Final");
                    } else{
                        SimpleDateFormat SDFh = new SimpleDateFormat("EEE, MMM dd HH:mm - yyyy",java.util.Locale.getDefault());
                        endCalendar = getCalendarFromPickers(datePicker, timePicker);
                        String dateString = SDFh.format(endCalendar.getTime());
                        endDateLabel.setText(dateString);
                        dialog.dismiss();
                        // Logs both chosen instants in epoch milliseconds.
                        Log.v("Data inicial:", "" + startCalendar.getTimeInMillis());
                        Log.v("Data Final:", "" + endCalendar.getTimeInMillis());
                    }
                }
            });
            dialog.show();

        }catch (Exception e){
        }

    }

    /**
     * Rotates about the origin with filtering; Bitmap.createBitmap adjusts the output size, so 90
     * and 270 degrees swap width and height.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create().show();
    }

    /**
     * Creates one indeterminate dialog on first use and reuses it afterwards, only replacing its
     * message.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }

        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Despite only changing visibility, this is the step that saves: when an upload has produced a
     * download URL, it shows the image view, hides the image field and saves the event for the
     * given user.
     */
    private void loadImagePreview(FirebaseUser user) {
            if (downloadUrl != null) {
                imageView.setVisibility(View.VISIBLE);
                imageEdit.setVisibility(View.GONE);
                saveEvent(user.getUid());
            }
    }

    /**
     * Clears any earlier download URL before starting the upload service, so a stale URL cannot be
     * saved with the new image.
     */
    private void uploadFile(Uri fileUri) {
        Log.d("Storage#AddEvent", "uploadFromUri:src:" + fileUri.toString());

        // Save the File URI
        this.fileUri = fileUri;

        // Clear the last download, if any
        downloadUrl = null;
        // With downloadUrl just cleared, this call does not save; saving waits for the upload
        // broadcast.
        loadImagePreview(auth.getCurrentUser());

            // Start MyUploadService to upload the file
            startService(new Intent(this, MyUploadService.class)
                    .putExtra("extra_file_uri", fileUri)
                    .putExtra("extra_file_key", eventKey)
                    .putExtra("extra_child_name", TAG_EVENTS)
                    .setAction("action_upload"));

            // Show loading spinner
            showProgress(getString(R.string.progress_uploading));


    }

    /**
     * Writes the event when every required value is present, otherwise shows a snackbar naming the
     * missing ones.
     */
    private void saveEvent(String uid) {
        final GeoFire geoFire = new GeoFire(geofireRef);
        // Without a new download URL, imageUrl keeps whatever loadEvent read, so editing without a
        // new image keeps the stored URL.
        if (downloadUrl != null) {
            imageUrl = downloadUrl.toString();
        }
        // The non-short-circuit | evaluates every check; this gate repeats the save button's
        // checks for the path that arrives after an upload.
        if ((nameEdit.getText().toString().length() ==0) | (descriptionEdit.getText().toString().length() ==0) |
                (addressEdit == null) | (startCalendar == null) | (endCalendar == null) | (placeName == null)) {
            // Each missing item is prepended, so the message lists them in reverse order of the
            // checks: a missing title and description give the description label, then the title
            // label.
            String error= "";
            if (nameEdit.getText().toString().length() ==0){
                error = getString(R.string.event_titulo)+", ";
            }if (descriptionEdit.getText().toString().length() ==0){
                error = getString(R.string.event_descricao)+", "+ error;
            }if (addressEdit == null){
                error = getString(R.string.event_address)+", "+ error;
            }if (startCalendar == null){
                error = getString(R.string.event_inicio)+", "+ error;
            }if (endCalendar == null){
                error = getString(R.string.event_datend)+", "+ error;
            }if (placeName == null){
                error = getString(R.string.event_church)+", "+ error;
            }
            Snackbar.make(nameEdit.getRootView(), getString(R.string.check_login )+" "+error, Snackbar.LENGTH_LONG)
                    .show();
        } else {
            String event_name = nameEdit.getText().toString();
            String event_description = descriptionEdit.getText().toString();
            String event_address = addressEdit.getText().toString();
            // The start and end instants are stored as epoch milliseconds from the two calendars.
            Event event = new Event(event_name, event_description, uid,
                    event_address, startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis(),
                    placeName, imageUrl, placeId, frequency);
            // The event object replaces the whole node at eventos/<eventKey>.
            eventsRef.child(TAG_EVENTS).child(eventKey).setValue(event);
            // A true flag at users/<uid>/eventos/<eventKey> indexes the event under its owner.
            eventsRef.child("users").child(uid).child(TAG_EVENTS).child(eventKey).setValue(true);
            // GeoFire stores the coordinates under the same event key at /eventos/geofire, only
            // when geocoding found a result.
            if (location != null){
                double latitude = location.latitude;
                double longitude = location.longitude;
                geoFire.setLocation(eventKey, new GeoLocation(latitude, longitude));
            }
            // Opens the main list activity after the writes are issued; the writes are not
            // awaited.
            Intent mainPageIntent = new Intent(this, com.pelnevio.igrejas.IgrejasMainActivity.class);
            startActivity(mainPageIntent);
        }
    }

    /**
     * Reads the event once from eventos/<eventKey> and fills every form field and the matching
     * state fields from it.
     */
    public void loadEvent(final String eventKey){

        eventsRef.child(TAG_EVENTS).child(eventKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Event event = dataSnapshot.getValue(Event.class);
                frequency = event.freq;
                nameEdit.setText(event.nome);
                descriptionEdit.setText(event.desc);
                churchEdit.setText(event.place_name);
                addressEdit.setText(event.endereco);
                // The stored frequency is used directly as the spinner position, mirroring how
                // onItemSelected stores it.
                frequencySpinner.setSelection(frequency);
                startDate = new Date(event.dataini);
                endDate = new Date(event.datafim);
                DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
                String formAttDtIni = dateTimeInstance.format(startDate);
                String formAttDtFim = dateTimeInstance.format(endDate);
                startDateLabel.setText(formAttDtIni);
                endDateLabel.setText(formAttDtFim);
                String urlImagem = event.url_image;
                if (urlImagem != null) {
                    imageUrl = event.url_image;
                    // The existing image is fetched off the main thread and shown when the
                    // download ends.
                    new BitmapDownloadTask(imageView).execute(event.url_image);
                }
                Calendar init = Calendar.getInstance();
                init.setTime(startDate);
                Calendar end = Calendar.getInstance();
                end.setTime(endDate);
                // Setting both calendars here lets the user save without reopening the pickers and
                // keep the stored times.
                startCalendar = init;
                endCalendar = end;
                placeName = event.place_name;

            }

            // On a cancelled read the form is left as it was.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Downloads an image from a URL on a background thread and shows it in the image view on the
     * main thread.
     */
    private class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public BitmapDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            String url = params[0];
            try {
                InputStream stream = new URL(url).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(stream);
                } finally {
                    // The stream is closed even when decoding throws.
                    stream.close();
                }
            } catch (Exception e) {
                // Any failure is logged and a null bitmap is returned.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The image view is shown and the image field hidden even when the bitmap is null,
            // leaving an empty image view.
            EditEventActivity.this.imageView.setVisibility(View.VISIBLE);
            imageEdit.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Asks the Geocoder for up to five matches of the address text and returns the first one's
     * coordinates, or null when there is no match or the lookup throws IOException.
     */
    public LatLng geocodeAddress(Context context, String strAddress) {
        Geocoder coder = new Geocoder(context);
        List<Address> address;
        LatLng p1 = null;
        try {
            address = coder.getFromLocationName(strAddress,5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            // This local Address named location hides the location field; the save click handler
            // is what assigns the field.
            Address location = address.get(0);
            p1 = new LatLng(location.getLatitude(), location.getLongitude() );
        }catch (IOException e){
        }
        return p1;
    }

    /**
     * Scales the picked image so its longer side fits the screen width, then decodes it at a
     * reduced sample size.
     */
    Bitmap loadScaledBitmap(Uri uri){
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int wsize = metrics.widthPixels;
        InputStream input;
        float scale = 1;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            input = null;
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);
        closeQuietly(input);
        // Dimensions come from the bounds-only decode; no pixels are loaded yet.
        int height = options.outHeight;
        int width = options.outWidth;
        try {
            input = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            input = null;
            e.printStackTrace();
        }
        closeQuietly(input);

        // For a 1080-pixel-wide screen and a 2000x3000 portrait image, height is the longer side
        // and scale = 1080/3000 = 0.36, giving a 720x1080 target. An image no larger than the
        // screen width keeps scale 1 and is decoded at full size.
        if (width < height){
            if (height > (wsize*1.0f)) {
                scale = wsize * 1.0f/(height* 1.0f);
            }
        } else {
            if (width > (wsize*1.0f)){
                scale = wsize * 1.0f/(width* 1.0f);
            }
        }
        // For that 720x1080 target, both rounded ratios are 3, so decodeSampledBitmap asks the
        // decoder for an inSampleSize of 3.
        Bitmap rBitmap = decodeSampledBitmap(this, uri,
                (int) (width * scale), (int) (height * scale));
        return rBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Storage#AddEvent", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Only results for the image picker's request code 101 are handled.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                fileUri = data.getData();
                Log.d("Storage#AddEvent", "onActivityResult:" + fileUri);
                if (fileUri != null) {
                    try {
                        Bitmap orientedBitmap;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize=4;
                        // The image is decoded already scaled, before its orientation is read.
                        Bitmap preBitmap =loadScaledBitmap(fileUri);
                            // EXIF is read from a new stream because the decode streams have been
                            // closed.
                            InputStream exifInput = getContentResolver().openInputStream(fileUri);
                            ExifInterface exif = new ExifInterface(exifInput);
                            closeQuietly(exifInput);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                            // Only the three pure rotations are corrected; any other orientation
                            // value, including mirrored ones, keeps the bitmap as decoded.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    orientedBitmap = rotateBitmap(preBitmap, 90);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    orientedBitmap = rotateBitmap(preBitmap, 180);
                                    break;

                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    orientedBitmap = rotateBitmap(preBitmap, 270);
                                    break;
                                case ExifInterface.ORIENTATION_NORMAL:
                                default:
                                    orientedBitmap = preBitmap;
                            }
                        // Failures in decoding, EXIF reading or rotation are caught below and
                        // leave the previous preview in place.
                        selectedBitmap = orientedBitmap;
                        Log.d("Storage#AddEvent", "onActivityResult:2"+selectedBitmap);
                        imageView.setVisibility(View.VISIBLE);
                        imageEdit.setVisibility(View.GONE);
                        imageView.setImageBitmap(selectedBitmap);

                    } catch (Exception e) {
                    }
                } else {
                    Log.w("Storage#AddEvent", "File URI is null");
                }
            } else {
                // A cancelled or failed pick only shows a short toast.
                Toast.makeText(this, "Taking picture failed.", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Builds the form, wires every listener and the transfer receiver, loads the event named by
     * the "key" extra, and restores a pending upload's URIs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);
        preferences = this.getSharedPreferences("Options", Activity.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        themeMode = preferences.getInt("modo", 0);
        // The saved theme must be applied before setContentView inflates the layout; mode 0 keeps
        // the default theme.
        if (themeMode >= 1){
            this.setTheme(AppUtils.themeForMode(themeMode, Boolean.FALSE));
        }
        setContentView(R.layout.activity_edit_event);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        auth = FirebaseAuth.getInstance();
        // Initialize Database
        eventsRef = FirebaseDatabase.getInstance().getReference();
        // GeoFire entries live under their own database node, apart from the event nodes.
        geofireRef = FirebaseDatabase.getInstance().getReference("/eventos/geofire");

        saveButton  = (Button) findViewById( R.id.salvarButton);
        //Nome - Descrição
        nameEdit = (EditText) findViewById(R.id.nome);
        descriptionEdit = (EditText) findViewById(R.id.desc);
        placesLayout = (LinearLayout) findViewById(R.id.placesIntent);
        placeAutocompleteLayout = (LinearLayout) findViewById(R.id.placeAutocompleteIntent);
        imageLayout = (LinearLayout) findViewById(R.id.imagemIntent);
        startDateLayout = (LinearLayout) findViewById(R.id.dateIntent);
        endDateLayout = (LinearLayout) findViewById(R.id.dateIntent2);
        addressEdit = (EditText) findViewById(R.id.local);
        churchEdit = (EditText) findViewById(R.id.igreja);
        imageEdit = (EditText) findViewById(R.id.imagem_edit);
        startDateLabel = (TextView) findViewById( R.id.dataLabel);
        endDateLabel = (TextView) findViewById( R.id.dataLabel2);
        imageView = (ImageView) findViewById(R.id.image_view);

        frequencySpinner = (Spinner) findViewById(R.id.spinnerFrequency);
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Records the spinner position as the event frequency.
                frequency = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Bundle extras = getIntent().getExtras();

        // Loading starts only when the launch intent carries extras.
        if (extras != null) {
            eventKey = extras.getString("key");
            loadEvent(eventKey);
        }

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });

        imageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });


        // Click listeners
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Validate form
                placeName = churchEdit.getText().toString();
                // Geocoding runs before validation, so location reflects the current address text
                // even when the form is then rejected.
                location = geocodeAddress(EditEventActivity.this, addressEdit.getText().toString());
                // Same rule as in saveEvent, except the address must be non-empty text and
                // placeName non-empty; placeName comes from the field's text, so the length check
                // replaces the null check.
                if ((nameEdit.getText().toString().length() ==0) | (descriptionEdit.getText().toString().length() ==0) |
                        (addressEdit.getText().toString().length() ==0) | (startCalendar == null) | (endCalendar == null) | (placeName.length() ==0)) {
                    String error= "";
                    if (nameEdit.getText().toString().length() ==0){
                        error = getString(R.string.event_titulo)+", ";
                    }if (descriptionEdit.getText().toString().length() ==0){
                        error = getString(R.string.event_descricao)+", "+ error;
                    }if (addressEdit.getText().toString().length() ==0){
                        error = getString(R.string.event_address)+", "+ error;
                    }if (startCalendar == null){
                        error = getString(R.string.event_inicio)+", "+ error;
                    }if (endCalendar == null){
                        error = getString(R.string.event_datend)+", "+ error;
                    }if (placeName.length() ==0){
                        error = getString(R.string.event_church)+", "+ error;
                    }
                    Snackbar.make(nameEdit.getRootView(), getString(R.string.check_login )+" "+error, Snackbar.LENGTH_LONG)
                            .show();

                    return;
                }

                // A picked image is uploaded first, and saving then continues from the upload
                // broadcast; otherwise the event is saved right away.
                if (fileUri != null) {
                    uploadFile(fileUri);
                } else {
                    saveEvent(user.getUid());
                }
            }
        });

        // Restore instance state
        if (savedInstanceState != null) {
            // Restoring both URIs lets a recreated activity finish a pending upload or save with a
            // URL it already obtained.
            fileUri = savedInstanceState.getParcelable("key_file_uri");
            downloadUrl = savedInstanceState.getParcelable("key_download_url");
        }

        // The launch intent goes through the same path as later intents, so one carrying a
        // download URL triggers a save.
        onNewIntent(getIntent());

        // Local broadcast receiver
        transferReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("Storage#AddEvent", "onReceive:" + intent);
                // Every broadcast ends any progress dialog, whichever transfer it reports.
                dismissProgress();
                switch (intent.getAction()) {
                    case "download_completed":
                        // Get number of bytes downloaded
                        long numBytes = intent.getLongExtra("extra_bytes_downloaded", 0);

                        // Alert success
                        showAlert( getString( R.string.success), String.format(Locale.getDefault(),
                                "%d bytes downloaded from %s",
                                numBytes,
                                intent.getStringExtra("extra_download_path")));
                        break;
                    case "download_error":
                        // Alert failure
                        showAlert("Error", String.format(Locale.getDefault(),
                                "Failed to download from %s",
                                intent.getStringExtra("extra_download_path")));
                        break;
                    // Both upload results go to readTransferExtras; saving happens only if the
                    // broadcast carries a download URL.
                    case "upload_completed":
                    case "upload_error":
                        readTransferExtras(intent);
                        break;
                }
            }
        };

    }

    /**
     * Handles intents delivered to an existing instance and the launch intent passed from
     * onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Check if this was a download broadcast
        if (intent.hasExtra("extra_download_url")) {
            readTransferExtras(intent);
        }
    }


    /**
     * The toolbar's up arrow acts like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the picked file URI and the obtained download URL across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_file_uri", fileUri);
        outState.putParcelable("key_download_url", downloadUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, a download URL already held, restored or received, saves the event.
        loadImagePreview(auth.getCurrentUser());
        // Register receiver for uploads and downloads
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // One receiver serves both the download and the upload services' filters, and its action
        // switch tells them apart.
        manager.registerReceiver(transferReceiver, MyDownloadService.getIntentFilter());
        manager.registerReceiver(transferReceiver, MyUploadService.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Broadcasts sent while the activity is stopped are not received here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transferReceiver);
    }

}

/*
 * Shows one trip on a Google Map, picked by the index saved under "mapa" in the "Options"
 * preferences, as a marker for each stop joined by a line. Switching trips from the spinner or the
 * back and forward menu items saves a new index and relaunches the activity, so onCreate reads it
 * again and the map callback redraws. Tapping a marker opens a dialog whose snippet carries a
 * message plus book, chapter and verse; the verse button stores these and opens a main activity. A
 * banner ad is added only when "compra_noads" is false and follows the activity's pause, resume
 * and destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import androidx.core.view.MenuItemCompat
import app.bible.ui.AppUtils

class MapaActivity : AppCompatActivity(), GoogleMap.OnMarkerClickListener {
    private lateinit var adView: AdView
    lateinit var drawables: Array<Drawable>
    /**
     * Theme mode read from "modo"; 0 keeps the manifest theme, and light modes also get white menu
     * icons.
     */
    private var mode : Int = 0
    lateinit var trips : Array<String>
    lateinit var tripPoints : Array<String>
    /**
     * Parallel to tripPoints: markers[i] was drawn from tripPoints[i], which onMarkerClick relies
     * on to find a tapped marker's data.
     */
    lateinit var markers : Array<Marker?>
    var mapIndex = 0
    private val prefsName = "Options"
    /**
     * Stop i of a path uses markerIcons[i], so a path can have at most 40 stops.
     */
    private val markerIcons = intArrayOf(R.drawable.marker1,R.drawable.marker2,R.drawable.marker3,R.drawable.marker4,R.drawable.marker5,R.drawable.marker6,R.drawable.marker7,R.drawable.marker8,R.drawable.marker9,
            R.drawable.marker10,R.drawable.marker11,R.drawable.marker12,R.drawable.marker13,R.drawable.marker14,R.drawable.marker15,R.drawable.marker16,R.drawable.marker17,R.drawable.marker18,
            R.drawable.marker19,R.drawable.marker20,R.drawable.marker21,R.drawable.marker22,R.drawable.marker23,R.drawable.marker24,R.drawable.marker25,R.drawable.marker26,R.drawable.marker27,
            R.drawable.marker28,R.drawable.marker29,R.drawable.marker30,R.drawable.marker31,R.drawable.marker32,R.drawable.marker33,R.drawable.marker34,R.drawable.marker35,R.drawable.marker36,
            R.drawable.marker37,R.drawable.marker38,R.drawable.marker39,R.drawable.marker40)

    /**
     * Indexed by the same mapIndex as the R.array.viagem entries, so entry i of viagem must match
     * path array i.
     */
    private val pathArrays = intArrayOf(R.array.Paulo1,R.array.Paulo2,R.array.Paulo3,R.array.Paulo4)
    private var prefs: SharedPreferences? = null
    private var modeSpinner: Spinner? = null
    private var bibleVersion: String? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Set to 1 by the arrow items just before relaunching, so the spinner listener then skips its
     * own save and relaunch.
     */
    var pendingRestart: Int = 0
    /**
     * Snippet of the last tapped marker split on ';': 0 message, 1 book, 2 chapter, 3 verse;
     * openVerse reads it.
     */
    private var markerTokens: Array<String>? = null
    private var noAds:Boolean? = null
    /**
     * Filled only in the map callback, and the arrow items use it to wrap around.
     */
    private var tripCount: Int= 0
    private var adLoaded: Boolean = false

    /**
     * Returns an adaptive banner size from the container width in dp. If the container has no
     * width yet, the screen width is used instead, e.g. 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels: Float = findViewById<FrameLayout>(R.id.adContainer).width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun loadAd() {
        adView.setAdUnitId(getString(R.string.banner_mapasbiblicos))
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * The global layout listener fires on every layout pass; the flag keeps the ad to a single
     * request.
     */
    private fun loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    /**
     * Runs when the map is ready. A trip line is split on ';' as 0 name, 3 longitude, 4 latitude
     * and 5 an integer zoom. A stop line is split as 0 book, 1 chapter, 2 verse, 3 longitude, 4
     * latitude, 5 title and 6 message.
     */
    private fun initMapFragment() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapview) as SupportMapFragment

        mapFragment.getMapAsync { googleMap: GoogleMap? ->
            if (googleMap != null) {
                // Removes anything drawn before, so markers and the line are not doubled.
                googleMap.clear()

                drawables = Array<Drawable>(40){resources.getDrawable(markerIcons[it])}

                val currentMap = mapIndex


                trips = resources.getStringArray(R.array.viagem)
                tripCount = trips.size


                val viagemString = trips[currentMap]

                //INITIAL CAMERA POSITION
                val tripArray = viagemString.split(";").toTypedArray()
                val tripLat = tripArray[4].toFloat()
                val tripLng = tripArray[3].toFloat()

                // The zoom field is parsed as Int, so a value such as "7.5" throws.
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(LatLng(tripLat.toDouble(),tripLng.toDouble()),
                                tripArray[5].toInt().toFloat()))


                tripPoints = resources.getStringArray(pathArrays[currentMap])
                val pointsCount = tripPoints.size

                markers = arrayOfNulls<Marker?>(pointsCount)

                // Points are added in the array's order, so the line joins the stops in that
                // order.
                val polylineOptions: PolylineOptions = PolylineOptions()
                polylineOptions.color(Color.parseColor("#ff57ce73"))

                for (counter in 0 until pointsCount) {


                    val pos = tripPoints[counter]


                    val stringArray = pos.split(";").toTypedArray()
                    val lat = stringArray[4].toFloat()
                    val lng = stringArray[3].toFloat()
                    polylineOptions.add(LatLng(lat.toDouble(),lng.toDouble()))
                    markers[counter] = googleMap.addMarker(MarkerOptions()
                            .position(LatLng(lat.toDouble(),lng.toDouble()))
                            .title(stringArray[5])
                            .snippet("${stringArray[6]};${stringArray[0]};${stringArray[1]};${stringArray[2]}")
                            .icon(
                                    BitmapDescriptorFactory
                                            .fromResource(markerIcons[counter])))
                    googleMap.setOnMarkerClickListener(this)

                }

                googleMap.addPolyline(polylineOptions)
            }
        }
    }

    /**
     * Handler for the dialog's positive button, which is labelled with R.string.cancel.
     */
    private fun cancelDialog(dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") id: Int) {
        dialog.cancel()
    }

    /**
     * Saves the tapped stop as "cap", "ver" and "livro", defaulting chapter and verse to 1 when no
     * tokens exist; e.g. tokens msg, Atos, 9, 3 store livro=Atos, cap=9, ver=3. "escolheumenu"
     * equal to 1 opens the drawer activity, any other value the other one.
     */
    private fun openVerse(@Suppress("UNUSED_PARAMETER") dialog: DialogInterface, @Suppress("UNUSED_PARAMETER") id: Int) {
        val mprefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val edit = mprefs.edit()
        edit.putInt("cap", (markerTokens?.get(2) ?: "1").toInt())
        edit.putInt("ver", (markerTokens?.get(3) ?: "1").toInt())
        edit.putString("livro", markerTokens?.get(1))
        edit.apply()
        val escolheuMenu = mprefs.getInt("escolheumenu",1)
        val iNavigation = Intent(this, YourAppMainActivity::class.java)
        val iStandard = Intent(this, YourAppMainActivityDrawer::class.java)
        if (escolheuMenu == 1){
            startActivity(iStandard)
        }else{
            startActivity(iNavigation)}
    }

    private fun loadMap() {
        initMapFragment()
    }
    /**
     * The saved map index, theme and ad choice are all read here, because every trip change
     * relaunches this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Activity.MODE_PRIVATE)

        prefsEditor = prefs?.edit()

        noAds = prefs?.getBoolean("compra_noads", false)

        mode = prefs!!.getInt("modo",0)

        bibleVersion = prefs?.getString( "versaob", getString(R.string.versaob))

        mapIndex = prefs?.getInt("mapa", 0) ?: 0

        // setTheme must run before setContentView so the theme applies to the inflated layout.
        if (mode >= 1) {
            setTheme(AppUtils.themeForMode(mode,true))
        }

        setContentView(R.layout.main_mapas)





        // Must follow setContentView because the map fragment is looked up in that layout.
        loadMap()


        // The AdView is created only on this path, which is why the lifecycle methods check
        // isInitialized.
        if(noAds == false) {
            adView = AdView(this)
            adView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    findViewById<FrameLayout>(R.id.adContainer).setBackgroundColor(Color.BLACK)
                }
            })
            findViewById<FrameLayout>(R.id.adContainer).addView(adView)
            // Waits for layout so getAdSize can read the container's real width.
            findViewById<FrameLayout>(R.id.adContainer).viewTreeObserver.addOnGlobalLayoutListener {
                loadAdOnce()
            }
        }

        this.title = ""

    }


    /**
     * The spinner lists field 0 of each R.array.viagem entry, so its positions match mapIndex.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mapa_menu, menu)
        try {
            mapIndex = prefs?.getInt("mapa", 0) ?: 0
        }catch (e:Exception){

        }
        val spinnerItem: MenuItem? = menu?.findItem(R.id.mapa_viagem)
        modeSpinner = MenuItemCompat.getActionView(spinnerItem).findViewById<View?>(R.id.mapa_mode_spinner) as Spinner
        modeSpinner?.adapter = android.widget.ArrayAdapter(this, android.R.layout.simple_spinner_item, resources.getStringArray(R.array.viagem).map { it.split(";")[0] })
        modeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // setSelection(mapIndex) below also fires this listener, but with the same
                // position it does nothing. Any other position is saved and the activity is
                // relaunched with its own intent, so the new instance draws that trip.
                if (position != mapIndex && pendingRestart == 0) {
                    prefsEditor!!.putInt("mapa", position)
                    prefsEditor!!.commit()
                    finish()
                    startActivity(intent)

                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Shows the current trip without relaunching, since the listener ignores the index already
        // shown.
        modeSpinner?.setSelection(mapIndex)

        val lightTheme = AppUtils.lightTema(mode)

        // In light themes each menu icon is tinted white. mutate() keeps the tint from reaching
        // other users of the same drawable.
        if (lightTheme) {

            val numItems = menu?.size() ?: 0

            var index = 0
            while (index < numItems) {
                val item = menu?.getItem(index)
                val icon = item?.icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)

                }
                index += 1
            }
        }
        return super.onCreateOptionsMenu(menu)
    }
    override fun onDestroy() {
        if(this::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }
    /**
     * Back and forward wrap around the trips, e.g. with 4 trips, back from 0 saves 3 and forward
     * from 3 saves 0. Each then notifies the backup manager and relaunches so onCreate picks up
     * the new index. Exceptions are swallowed and the item still counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.mapa_voltar -> { try {
                if (mapIndex == 0){
                    prefsEditor!!.putInt("mapa", tripCount-1)
                    try {
                        modeSpinner?.setSelection(tripCount-1)
                        prefsEditor!!.commit()
                    }catch (e:NullPointerException){

                    }
                }else {
                    prefsEditor!!.putInt("mapa", mapIndex-1)
                    modeSpinner?.setSelection(mapIndex-1)
                    prefsEditor!!.commit()
                }
                backupManager!!.dataChanged()
                pendingRestart = 1
                finish()
                startActivity(intent)

            } catch (e: Exception) {

            }
                return true
            }
            R.id.mapa_avancar ->{
                try {
                if (mapIndex == tripCount-1){
                    prefsEditor!!.putInt("mapa", 0)
                    modeSpinner?.setSelection(0)
                    prefsEditor!!.commit()
                }else {
                    prefsEditor!!.putInt("mapa", mapIndex+1)
                    modeSpinner?.setSelection(mapIndex+1)
                    prefsEditor!!.commit()
                }
                backupManager!!.dataChanged()
                pendingRestart = 1
                finish()
                startActivity(intent)
            }catch (e:Exception){

                }
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
    /**
     * Pauses the banner only when one was created.
     */
    override fun onPause() {
        if(this::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    /**
     * Resumes the banner only when one was created.
     */
    override fun onResume() {
        super.onResume()
        if(this::adView.isInitialized) {
            adView.resume()
        }
    }
    /**
     * Looks up the tapped marker in markers and opens a dialog that can only be closed by its
     * buttons. The button labelled gotoverse calls openVerse. Returning true stops the map's
     * default marker handling, so no info window shows and the camera stays put.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        for (counter in 0 until markers.size) {

            if (marker.equals(markers.get(counter))){
                val tripPointArray = tripPoints[counter].split(";").toTypedArray()
                val builder = AlertDialog.Builder(this)
                builder.setTitle(markers[counter]?.getTitle())
                // The marker snippet holds the message followed by book, chapter and verse
                markerTokens = markers[counter]?.getSnippet()?.split(";")?.toTypedArray()
                builder.setMessage(markerTokens?.get(0))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.cancel)){dialog,id -> cancelDialog(dialog,id)}
                        .setNegativeButton(getString(R.string.gotoverse)){dialog,id -> openVerse(dialog,id)}
                        .show()

            }
        }


        return true
    }
}

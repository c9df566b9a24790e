/*
 * Fetches a JSON list of videos from a remote base URL, chosen by the "tipo" intent extra, shows
 * it in a grid, and can show a banner ad. onCreate reads the ad-purchase flag and theme mode from
 * preferences, builds the grid, then starts loadItems. loadItems maps the kind to a JSON path and
 * label on a background thread, parses either a LumoModelInfo or a ListResponse into VideoItem
 * entries in the shared items list, then sets a LessonAdapter on the UI thread. The ad is
 * requested once, after the first layout pass, and follows the activity's pause, resume and
 * destroy.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando

import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelnevio.bibleoffline_pt_mulher.R
import com.pelnevio.bibleoffline_pt_ra.android.youtube.FullscreenDemoActivity
import com.google.android.gms.ads.AdSize

import app.bible.model.SearchItem
import app.bible.model.LumoInfo
import app.bible.model.ListResponse
import app.bible.model.VideoItem
import app.bible.model.LumoModelInfo
import app.bible.ui.AppUtils

import com.google.gson.Gson

import adapter.LessonAdapter

import kotlinx.android.synthetic.main.activity_profetizando_main.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import java.net.URL
import java.util.Locale

class ProfetizandoMainActivity: androidx.appcompat.app.AppCompatActivity() {

    /**
     * Created only when noAds is false, so it stays null otherwise; the lifecycle methods
     * null-check it for that reason.
     */
    private var adView: com.google.android.gms.ads.AdView? = null
    private var backupManager: BackupManager? = null
    private var mode: Int=0
    private var prefs: SharedPreferences?=null
    private var prefsEditor: SharedPreferences.Editor?=null
    /**
     * Read from "compra_noads"; the banner is built only when this is exactly false, so a null
     * value also hides it.
     */
    private var noAds: Boolean?=null
    private var bibleVersion: String?=null
    /**
     * Filled by the background block in loadItems and passed to the adapter afterwards on the UI
     * thread.
     */
    private val items = java.util.ArrayList<VideoItem>()
    /**
     * The global layout listener fires on every layout pass, and this flag keeps loadAd to a
     * single call.
     */
    private var adRequested = false

    /**
     * Returns the live list itself, so callers see and can change the activity's entries.
     */
    fun getItems(): java.util.ArrayList<VideoItem> {
        return items
    }

    private var jsonUrl = "https://files.example/res/xml/profetizando.json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        backupManager= BackupManager(this)
        prefs= this.getSharedPreferences("Options", 0)
        prefsEditor= prefs?.edit()
        noAds= prefs?.getBoolean("compra_noads",false)
        mode= prefs?.getInt("modo",0)!!
        bibleVersion=prefs?.getString("versaob", getString(R.string.versaob))
        // The theme must be set before setContentView so inflated views use it; mode 0 keeps the
        // manifest theme.
        if(mode>=1) {
            setTheme(AppUtils.themeForMode(mode, true))
        }

        setContentView(R.layout.activity_profetizando_main)
        recyclerview_main_list.setHasFixedSize(true)
        // One column in portrait, replaced by two columns in landscape.
        var layoutmanager= GridLayoutManager(this,1)
        if(this.resources.configuration.orientation==android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutmanager= GridLayoutManager(this,2)
        }

        // The value 1 is the vertical orientation constant of the layout manager.
        layoutmanager.setOrientation(1)
        recyclerview_main_list.layoutManager=layoutmanager
        progressmainlist.visibility=View.VISIBLE
        val extras = intent.extras
        // Without extras nothing is loaded, and the progress bar stays visible over an empty list;
        // a missing "tipo" key falls back to "profetizando".
        if (extras != null) {
            var tipoVideo= extras.getString("tipo", "profetizando")
            loadItems(tipoVideo)
        }

        if(noAds==false) {
            adView = com.google.android.gms.ads.AdView(this)
            adView!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdLoaded() {
                    // The frame turns black only once an ad has actually loaded.
                    bannerFrame.setBackgroundColor(Color.BLACK)
                }
            })
            val relativeLayout = bannerFrame
            relativeLayout.addView(adView)
            // Load the banner once, after the frame has been laid out and has a width
            bannerFrame.viewTreeObserver.addOnGlobalLayoutListener {
                if (!adRequested) {
                    adRequested = true
                    loadAd()
                }
            }
        }

    }

    /**
     * Uses the frame's width, or the full screen width if the frame has not been measured yet,
     * converted from pixels to dp. For example, 1080 px at density 2.75 gives 392 dp for the
     * adaptive banner.
     */
    private fun computeAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = bannerFrame.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Unit id and size must be set before loadAd; this runs only from the layout listener, once
     * the frame has a width.
     */
    private fun loadAd() {
        adView!!.setAdUnitId(getString(R.string.banner_versoes))
        adView!!.setAdSize(computeAdSize())
        val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    public override fun onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (adView!=null) {
            adView!!.resume()
        }
    }


    private fun loadItems(tipo: String)
    {
        // The network read runs off the main thread, where Android would reject it.
        doAsync {
            System.out.print(tipo)
            val baseUrl=AppUtils.getBaseUrl()
            var jsonNoticiasUrlString=baseUrl+"/res/xml/profetizando.json"
            // These defaults apply to any kind not matched below, so unknown kinds load the
            // Profetizando list.
            var labelvideos="Profetizando Vida"
            var tipo_video= tipo
            if(tipo_video=="profetizando") {
                jsonNoticiasUrlString=baseUrl+"/res/xml/profetizando.json"
                labelvideos="Profetizando Vida"
            }
            else if(tipo_video=="ondadura")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/ondadura.json"
                labelvideos="Ahoy"
            }
            else if(tipo_video=="miaf")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/miaf.json"
                labelvideos="Missões"
            }
            else if(tipo_video=="tab_devocionais_nmn_1")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/lerbiblianmn.json"
                labelvideos="Não Morda a Maçã"
            }
            else if(tipo_video=="tab_devocionais_nmn_2")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/vencendopecnmn.json"
                labelvideos="Não Morda a Maçã"
            }
            else if(tipo_video=="tab_devocionais_nmn_3")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/namoronmn.json"
                labelvideos="Não Morda a Maçã"
            }
            else if(tipo_video=="tab_devocionais_nmn_4")
            {
                jsonNoticiasUrlString=baseUrl+"/res/xml/devocionaisnmn.json"
                labelvideos="Não Morda a Maçã"
            }
            else if(tipo_video=="lumo")
            {
                // A "pt" locale gets the Portuguese Lumo list; every other language gets the
                // English one.
                var idioma = Locale.getDefault().language
                jsonNoticiasUrlString=baseUrl+"/res/xml/lumo/android/pt/lumo.json"
                if(!idioma.contentEquals("pt"))
                {
                    jsonNoticiasUrlString=baseUrl+"/res/xml/lumo/android/en/lumo.json"
                }
                labelvideos="Lumo"
            }
            val urlNoticias = URL(jsonNoticiasUrlString)
            // A failed read gives an empty string. Gson parses that to null, so no items are added
            // and the list is shown empty.
            val textisoo1= try { urlNoticias.readText() } catch (e: Exception) { "" }
            Log.v("Dana",textisoo1)
            if(tipo_video=="lumo") {
                // Lumo entries use titulo as both label and description, with video and img as the
                // ID and image.
                val videolist = try { Gson().fromJson(textisoo1, LumoModelInfo::class.java) } catch (e: Exception) { null }
                if (videolist != null) {
                    for (jsonvideoitem: LumoInfo in videolist.array) {
                        val videoitem = VideoItem(labelvideos, jsonvideoitem.titulo, jsonvideoitem.titulo, jsonvideoitem.video,jsonvideoitem.img,true)
                        items.add(videoitem)
                    }
                }
            }
            else {
                // Any exception while parsing or looping ends the loop. Entries already added stay
                // in the list.
                try {
                    val youtubeplaylist =
                        Gson().fromJson(textisoo1, ListResponse::class.java)
                    if (youtubeplaylist != null) {
                        for (itemyoutube: SearchItem in youtubeplaylist.items) {
                            // Entries titled "Private video" are left out. Each kept entry takes
                            // its description, title, video ID and standard thumbnail URL from the
                            // snippet.
                            if (!itemyoutube.snippet.title!!.contentEquals("Private video")) {
                                val videoitem = VideoItem(
                                    labelvideos,
                                    itemyoutube.snippet.description,
                                    itemyoutube.snippet.title,
                                    itemyoutube.snippet.resourceId.videoId,
                                    itemyoutube.snippet.thumbnails.standard.url,
                                    true
                                )
                                items.add(videoitem)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.v("Dana", e.localizedMessage ?: e.toString())
                }
            }
            // Adapter and visibility changes must happen on the main thread, after the list is
            // complete.
            uiThread {
                if(tipo_video=="lumo")
                {

                    // Lumo items play through AppUtils.playVideo with the stored video ID and
                    // label.
                    recyclerview_main_list.adapter= LessonAdapter(items,this@ProfetizandoMainActivity) { item, position ->
                        Log.e("MyActivity", "Clicked on item  ${item.tituloLabel} at position $position")

                        AppUtils.playVideo(this@ProfetizandoMainActivity,item.videoID, item.tituloLabel)
                    }
                }
                else
                {

                    recyclerview_main_list.adapter= LessonAdapter(items,this@ProfetizandoMainActivity) { item, position ->
                        Log.e("MyActivity", "Clicked on item  ${item.tituloLabel} at position $position")
                        // Other kinds open FullscreenDemoActivity, passing the video ID and label
                        // as EXTRALINK and EXTRATITLE.
                        val actIntent = Intent(this@ProfetizandoMainActivity, FullscreenDemoActivity::class.java)
                        actIntent.putExtra("EXTRALINK", item.videoID)
                        actIntent.putExtra("EXTRATITLE", item.tituloLabel)
                        startActivity(actIntent)
                    }
                }
                // Hidden whether or not any items were loaded.
                progressmainlist.visibility=View.GONE
            }
        }
    }

}

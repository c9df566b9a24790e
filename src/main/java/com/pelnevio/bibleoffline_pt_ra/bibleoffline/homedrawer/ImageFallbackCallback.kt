package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.widget.ImageView
import com.pelnevio.bibleoffline_pt_mulher.R
import com.squareup.picasso.Callback

class ImageFallbackCallback internal constructor(private val imageView: ImageView): Callback {
    /**
     * Invoked when an image has been loaded.
     */
    override fun onSuccess() {

    }

    /**
     * Invoked if there is an error loading an image.
     *
     * @param ee the exception that occurred.
     */
    override fun onError(ee: Exception) {
        // On any load error the launcher icon is shown instead, so a failed load still leaves an
        // image.
        imageView.setImageResource(R.mipmap.ic_launcher)
    }
}

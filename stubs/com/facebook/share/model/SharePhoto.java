// Stand-in for com.facebook.share.model.SharePhoto (Facebook Android SDK): a photo to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    private final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) { this.bitmap = bitmap; }

    public Bitmap getBitmap() { return bitmap; }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) { this.bitmap = bitmap; return this; }

        public SharePhoto build() { return new SharePhoto(bitmap); }
    }
}

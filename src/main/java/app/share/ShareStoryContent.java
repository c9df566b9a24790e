/*
 * Parcelable share content that adds a caption, OpenGraphValues and a MediaBundle to the
 * ShareContent fields. writeToParcel writes the base fields, then the caption, then each bundle as
 * a nested Parcelable. The Parcel constructor reads them back in that same order.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareStoryContent extends ShareContent<ShareStoryContent, ShareContent.ContentBuilder> {
    /**
     * These fields are not final, but the Parcel constructor is the only code that sets them.
     */
    private String caption;
    private OpenGraphValues openGraph;
    private MediaBundle mediaBundle;

    public OpenGraphValues getOpenGraph() {
        return openGraph;
    }

    public String getCaption() {
        return caption;
    }

    public MediaBundle getMediaBundle() {
        return mediaBundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.caption);
        dest.writeParcelable(this.openGraph, 0);
        dest.writeParcelable(this.mediaBundle, 0);
    }

    ShareStoryContent(Parcel in) {
        super(in);
        this.caption = in.readString();
        // Each Builder.readFrom reads one nested Parcelable. If null was written, putAll skips it
        // and build still returns an empty object, so after unparcelling getOpenGraph and
        // getMediaBundle never return null.
        this.openGraph = new OpenGraphValues.Builder()
                .readFrom(in)
                .build();
        this.mediaBundle = new MediaBundle.Builder()
                .readFrom(in)
                .build();
    }

    public static final Parcelable.Creator<ShareStoryContent> CREATOR
            = new Parcelable.Creator<ShareStoryContent>() {
        public ShareStoryContent createFromParcel(Parcel in) {
            return new ShareStoryContent(in);
        }

        public ShareStoryContent[] newArray(int size) {
            return new ShareStoryContent[size];
        }
    };
}

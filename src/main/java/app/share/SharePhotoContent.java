/*
 * Parcelable share content that adds a list of ShareMedia to the base ShareContent fields. The
 * Parcel constructor reads the base fields through super first and then the media array. This
 * matches writeToParcel, which writes the base fields and then the array, so changing either order
 * breaks the other.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public final class SharePhotoContent extends ShareContent<SharePhotoContent, ShareContent.ContentBuilder> {
    private final List<ShareMedia> media;

    SharePhotoContent(final Parcel in) {
        super(in);
        // The parcel returns a Parcelable[], so it is copied into a ShareMedia[]
        Parcelable[] parcelables = in.readParcelableArray(ShareMedia.class.getClassLoader());
        // copyOf throws ArrayStoreException if any element is not a ShareMedia. Arrays.asList
        // returns a fixed-size list backed by the copied array, so getMedia callers can set
        // elements but cannot add or remove them.
        media = Arrays.asList(Arrays.copyOf(parcelables, parcelables.length, ShareMedia[].class));
    }

    /**
     * Getter for the media property.
     *
     * @return The media associated with the share.
     */
    public List<ShareMedia> getMedia() {
        return this.media;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        // Passing an empty ShareMedia array lets toArray allocate an array of the list's exact
        // size and element type.
        out.writeParcelableArray(media.toArray(new ShareMedia[0]), flags);
    }

    public static final Creator<SharePhotoContent> CREATOR
            = new Creator<SharePhotoContent>() {
        public SharePhotoContent createFromParcel(final Parcel in) {
            return new SharePhotoContent(in);
        }

        public SharePhotoContent[] newArray(final int size) {
            return new SharePhotoContent[size];
        }
    };

}

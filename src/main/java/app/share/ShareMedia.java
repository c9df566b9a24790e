package app.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareMedia implements Parcelable {

    private final Bundle bundle;

    protected ShareMedia(Builder builder) {
        // Copies the builder's Bundle, so later puts on that Builder do not reach this instance.
        this.bundle = new Bundle(builder.bundle);
    }

    @Deprecated
    public Bundle getBundle() {
        // Returns a copy, so edits to it leave this media unchanged.
        return new Bundle(this.bundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(this.bundle);
    }

    ShareMedia(Parcel in) {
        this.bundle = in.readBundle();
    }

    /**
     * Subclasses report which of the two MediaType values they carry.
     */
    public abstract MediaType getMediaType();

    /**
     * Abstract builder for instantiating media models.
     *
     * @param <M> The ShareMedia type to build.
     * @param <B> The Builder type to build.
     */
    @SuppressWarnings("unchecked")
    public static abstract class Builder<M extends ShareMedia, B extends Builder> {

        private Bundle bundle = new Bundle();

        static List<ShareMedia> readMediaList(final Parcel in) {
            // Expects a non-null array whose elements are all ShareMedia; anything else fails the
            // cast.
            final Parcelable[] mediaArray = in.readParcelableArray(ShareMedia.class.getClassLoader());
            final List<ShareMedia> mediaList = new ArrayList<ShareMedia>(mediaArray.length);
            for (Parcelable p : mediaArray) {
                mediaList.add((ShareMedia) p);
            }
            return mediaList;
        }

        /**
         * Copies the values of an existing media instance, if any, into the Builder.
         *
         * @param media A media instance whose values are added to the Builder.
         * @return This Builder.
         */
        public B putMedia(final M media) {
            // Null is ignored; otherwise the media's values are merged in, overwriting matching
            // keys.
            return media == null ? (B) this : this.putAll(media.getBundle());
        }

        @Deprecated
        public B putAll(final Bundle params) {
            this.bundle.putAll(params);
            return (B) this;
        }
    }

    /**
     * The type of media for this model.
     */
    public enum MediaType {
        PHOTO,
        VIDEO,
    }

}

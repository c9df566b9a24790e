package app.share;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one nullable string that round-trips through a Parcel.
 */
public class ShareHashtag implements Parcelable {
    private final String value;

    /**
     * Gets the hashtag value.
     *
     * @return The value for this property.
     */
    public String getValue() {
        return this.value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This is the only field, and the Parcel constructor reads it back the same way.
        out.writeString(this.value);
    }

    public static final Parcelable.Creator<ShareHashtag> CREATOR
            = new Parcelable.Creator<ShareHashtag>() {
        public ShareHashtag createFromParcel(Parcel in) {
            return new ShareHashtag(in);
        }

        public ShareHashtag[] newArray(int size) {
            return new ShareHashtag[size];
        }
    };

    private ShareHashtag(Builder builder) {
        this.value = builder.value;
    }

    ShareHashtag(Parcel in) {
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builder class for a ShareHashtag object.
     */
    public static class Builder {
        private String value;

        /**
         * Build a new ShareHashtag object.
         *
         * @return The created ShareHashtag object.
         */
        public ShareHashtag build() {
            return new ShareHashtag(this);
        }

        /**
         * Package-private counterpart to writeParcelable in ShareContent; a null entry leaves the
         * value unset.
         */
        Builder readFrom(final Parcel in) {
            return this.putHashtag(in.<ShareHashtag>readParcelable(ShareHashtag.class.getClassLoader()));
        }

        /**
         * Add an existing ShareHashtag object to be used to create another ShareHashtag object.
         *
         * @param hashtag The ShareHashtag object to be copied.
         * @return This Builder
         */
        public Builder putHashtag(final ShareHashtag hashtag) {
            // Null is ignored, keeping any value already set.
            if (hashtag == null) {
                return this;
            }
            // Copies only the value; the source object is not kept.
            return this.setValue(hashtag.getValue());
        }

        /**
         * Set the value of the hashtag for the new ShareHashtag object.
         *
         * @param value The value of the hashtag.
         * @return This Builder
         */
        public Builder setValue(final String value) {
            // No validation is done, so any string, null included, is stored as given.
            this.value = value;
            return this;
        }
    }
}

package app.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

/**
 * Bundle-backed Parcelable for media values; the typed getters filter by runtime type.
 */
public class MediaBundle implements Parcelable {

    /**
     * Returns the value associated with the key if it is a Bitmap.
     *
     * @param key the key
     * @return the Bitmap value, or null if no value is set or the value is not a Bitmap.
     */
    public Bitmap getBitmap(String key) {
        // A missing key and a value of another type both yield null, so callers cannot tell them
        // apart.
        final Object value = this.bundle.get(key);
        if (value instanceof Bitmap) {
            return (Bitmap) value;
        } else {
            return null;
        }
    }

    /**
     * Returns the value associated with the key if it is a Uri.
     *
     * @param key the key
     * @return the Uri value, or null if no value is set or the value is not a Uri.
     */
    public Uri getUri(String key) {
        // Same rule as getBitmap: anything other than a Uri comes back as null.
        final Object value = this.bundle.get(key);
        if (value instanceof Uri) {
            return (Uri) value;
        } else {
            return null;
        }
    }

    /**
     * Returns a set of the keys associated with this MediaBundle instance.
     *
     * @return the keys
     */
    public Set<String> getKeys() {
        return this.bundle.keySet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(this.bundle);
    }

    @SuppressWarnings("unused")
    public static final Creator<MediaBundle> CREATOR = new Creator<MediaBundle>() {
        @Override
        public MediaBundle createFromParcel(final Parcel source) {
            return new MediaBundle(source);
        }

        @Override
        public MediaBundle[] newArray(final int size) {
            return new MediaBundle[size];
        }
    };

    private final Bundle bundle;

    private MediaBundle(final Builder builder) {
        // The builder's Bundle is shared, not copied, so further putAll calls on that Builder
        // after build() alter this instance.
        this.bundle = builder.bundle;
    }

    MediaBundle(final Parcel in) {
        // The class loader lets nested Parcelable values be unmarshalled from the Bundle.
        this.bundle = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Provides a builder for constructing instances of MediaBundle.
     */
    public static class Builder {
        private Bundle bundle = new Bundle();

        /**
         * Constructs a new instance.
         *
         * @return the newly constructed MediaBundle instance
         */
        public MediaBundle build() {
            return new MediaBundle(this);
        }

        /**
         * Reads a (possibly null) MediaBundle instance from the parcel and adds its values. See putAll.
         *
         * @param in the parcel to read from
         * @return the builder
         */
        public Builder readFrom(final Parcel in) {
            // Reads what writeParcelable stored; a null there leaves the builder unchanged.
            return this.putAll(in.<MediaBundle>readParcelable(MediaBundle.class.getClassLoader()));
        }

        /**
         * Adds all the values from the MediaBundle provided into this builder.
         *
         * @param values the values to put into this builder
         * @return the builder
         */
        public Builder putAll(final MediaBundle values) {
            if (values != null) {
                // Existing keys are overwritten by the incoming values.
                this.bundle.putAll(values.bundle);
            }
            return this;
        }
    }
}

package app.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

/**
 * A Parcelable wrapper around one Bundle, filled only through the Builder or from a Parcel.
 */
public class OpenGraphValues implements Parcelable {

    /**
     * Returns the value associated with the key.
     *
     * @param key the key
     * @return the Object value
     */
    public Object getValue(String key) {
        // Returns null when the key is absent.
        return this.bundle.get(key);
    }

    /**
     * Returns a set of the keys associated with this OpenGraphValues instance.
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
    public static final Creator<OpenGraphValues> CREATOR = new Creator<OpenGraphValues>() {
        @Override
        public OpenGraphValues createFromParcel(final Parcel source) {
            return new OpenGraphValues(source);
        }

        @Override
        public OpenGraphValues[] newArray(final int size) {
            return new OpenGraphValues[size];
        }
    };

    private final Bundle bundle;

    private OpenGraphValues(final Builder builder) {
        // The builder's Bundle is copied, so putAll on the same Builder after build() leaves this
        // instance as it was.
        this.bundle = new Bundle(builder.bundle);
    }

    OpenGraphValues(final Parcel in) {
        // Passing this class's loader lets nested Parcelable values be unmarshalled.
        this.bundle = in.readBundle(getClass().getClassLoader());
    }

    /**
     * Provides a builder for constructing instances of OpenGraphValues.
     */
    public static class Builder {
        private Bundle bundle = new Bundle();

        /**
         * Constructs a new instance.
         *
         * @return the newly constructed OpenGraphValues instance
         */
        public OpenGraphValues build() {
            return new OpenGraphValues(this);
        }

        /**
         * Reads a (possibly null) OpenGraphValues instance from the parcel and adds its values. See putAll.
         *
         * @param in the parcel to read from
         * @return the builder
         */
        public Builder readFrom(final Parcel in) {
            // Matches writeParcelable on the writing side; a null written there adds nothing here.
            return this.putAll(in.<OpenGraphValues>readParcelable(OpenGraphValues.class.getClassLoader()));
        }

        /**
         * Adds all the values from the OpenGraphValues provided into this builder.
         *
         * @param values the values to put into this builder
         * @return the builder
         */
        public Builder putAll(final OpenGraphValues values) {
            if (values != null) {
                // Keys already present are overwritten by the incoming values.
                this.bundle.putAll(values.bundle);
            }
            return this;
        }
    }
}

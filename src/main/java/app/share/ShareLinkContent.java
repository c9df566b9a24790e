package app.share;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link share that adds a quote and three deprecated link fields on top of the base content.
 */
public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {

    private final String quote;

    /**
     * Getter for content title.
     *
     * @return the title of the content link.
     */
    @Deprecated
    public String getContentTitle() {
        return this.contentTitle;
    }

    /**
     * Getter for content description.
     *
     * @return The description of the content link.
     */
    @Deprecated
    public String getContentDescription() {
        return this.contentDescription;
    }

    /**
     * Getter for image URL.
     *
     * @return A URL to an image for use in the share.
     */
    @Deprecated
    public Uri getImageUrl() {
        return this.imageUrl;
    }

    /**
     * Getter for quote.
     *
     * @return A quote associated with the share.
     */
    public String getQuote() {
        return this.quote;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first, then title, description, image URL and quote, and the Parcel
        // constructor must read in this order.
        super.writeToParcel(out, flags);
        out.writeString(this.contentTitle);
        out.writeString(this.contentDescription);
        out.writeParcelable(this.imageUrl, 0);
        out.writeString(this.quote);
    }

    private ShareLinkContent(Builder builder) {
        // Every final field must be assigned in both constructors, so a new field needs both of
        // them plus writeToParcel.
        super(builder);
        this.contentTitle = builder.contentTitle;
        this.contentDescription = builder.contentDescription;
        this.imageUrl = builder.imageUrl;
        this.quote = builder.quote;
    }

    ShareLinkContent(Parcel in) {
        super(in);
        this.contentTitle = in.readString();
        this.contentDescription = in.readString();
        // Read with the same Parcelable framing that writeParcelable used for it.
        this.imageUrl = in.readParcelable(Uri.class.getClassLoader());
        this.quote = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These are declared after use, which is allowed: final fields may sit anywhere, and
     * assignment in the constructors is what counts.
     */
    @Deprecated
    private final String contentTitle;
    @Deprecated
    private final String contentDescription;
    @Deprecated
    private final Uri imageUrl;

    public static final Parcelable.Creator<ShareLinkContent> CREATOR
            = new Parcelable.Creator<ShareLinkContent>() {
        public ShareLinkContent createFromParcel(Parcel in) {
            return new ShareLinkContent(in);
        }

        public ShareLinkContent[] newArray(int size) {
            return new ShareLinkContent[size];
        }
    };

    /**
     * Builder class for ShareLinkContent object.
     */
    public static final class Builder
            extends ShareContent.ContentBuilder<ShareLinkContent, Builder> {
        @Deprecated
        private String contentTitle;
        @Deprecated
        private String contentDescription;
        @Deprecated
        private Uri imageUrl;
        private String quote;

        /**
         * Build the ShareLinkContent object.
         *
         * @return The built ShareLinkContent object.
         */
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }

        /**
         * Set the URL of an image for the link share.
         *
         * @param imageUrl The image URL.
         * @return This builder.
         */
        @Deprecated
        public Builder setImageUrl(final Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Set a quote to go with the shared link.
         *
         * @param quote A quote to be attached to the share.
         * @return This builder.
         */
        public Builder setQuote(String quote) {
            // Any string, null included, is stored unchanged.
            this.quote = quote;
            return this;
        }

    }
}

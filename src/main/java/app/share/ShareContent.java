package app.share;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the shared fields and parcel layout for every share type; subclasses must write and read
 * their own fields after these.
 */
public abstract class ShareContent<P extends ShareContent, E extends ShareContent.ContentBuilder> implements Parcelable {

    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String placeId;
    private final String pageId;
    private final String ref;
    private final ShareHashtag shareHashtag;

    /**
     * peopleIds is kept as the builder's read-only view, so it still reflects later changes to the
     * list given to setPeopleIds.
     */
    protected ShareContent(final ContentBuilder builder) {
        this.contentUrl = builder.contentUrl;
        this.peopleIds = builder.peopleIds;
        this.placeId = builder.placeId;
        this.pageId = builder.pageId;
        this.ref = builder.ref;
        this.shareHashtag = builder.shareHashtag;
    }

    /**
     * Reads must stay in the exact order writeToParcel writes them: URL, people, place, page, ref,
     * hashtag.
     */
    protected ShareContent(Parcel in) {
        this.contentUrl = in.readParcelable(Uri.class.getClassLoader());
        this.peopleIds = readPeopleIds(in);
        this.placeId = in.readString();
        this.pageId = in.readString();
        this.ref = in.readString();
        // Always yields a ShareHashtag; a null written earlier becomes one whose value is null.
        this.shareHashtag = new ShareHashtag.Builder().readFrom(in).build();
    }

    private List<String> readPeopleIds(Parcel in) {
        List<String> tmpPeopleIds = new ArrayList<String>();
        in.readStringList(tmpPeopleIds);
        // An empty list comes back as null, and any non-empty result is read-only.
        return tmpPeopleIds.size() == 0 ? null : Collections.unmodifiableList(tmpPeopleIds);
    }

    /**
     * Getter for the Content URL.
     *
     * @return A URL to be used as the content for the share.
     */
    public Uri getContentUrl() {
        return this.contentUrl;
    }


    /**
     * Getter for the Page ID.
     *
     * @return The page ID for the share.
     */
    public String getPageId() {
        return this.pageId;
    }

    /**
     * Getter for the people ids.
     *
     * @return The list of people ids for the share.
     */
    public List<String> getPeopleIds() {
        return this.peopleIds;
    }

    /**
     * Getter for the place id.
     *
     * @return The place id for the share.
     */
    public String getPlaceId() {
        return this.placeId;
    }

    /**
     * Getter for the share ref.
     *
     * @return The ref for the share.
     */
    public String getRef() {
        return this.ref;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field requires the same change in the Parcel
        // constructor.
        dest.writeParcelable(this.contentUrl, 0);
        dest.writeStringList(this.peopleIds);
        dest.writeString(this.placeId);
        dest.writeString(this.pageId);
        dest.writeString(this.ref);
        dest.writeParcelable(this.shareHashtag, 0);

    }

    /**
     * Builder for setting the properties of the base ShareContent.
     *
     * @param <P> The ShareContent type to build.
     * @param <E> The ContentBuilder for the ShareContent.
     */
    @SuppressWarnings("unchecked")
    public abstract static class ContentBuilder<P extends ShareContent, E extends ContentBuilder> {

        /**
         * E must be the concrete builder's own type, because every setter casts this to E
         * unchecked.
         */
        private Uri contentUrl;
        private List<String> peopleIds;
        private String placeId;
        private String pageId;
        private String ref;
        private ShareHashtag shareHashtag;

        /**
         * Copies the values of an existing content, if any, into this Builder.
         *
         * @param content The content to copy from.
         * @return This Builder.
         */
        public E readFrom(final P content) {
            // A null content leaves the builder unchanged; otherwise all six fields are
            // overwritten, nulls included.
            return content == null ? (E) this : (E) this
                    .setContentUrl(content.getContentUrl())
                    .setPeopleIds(content.getPeopleIds())
                    .setPlaceId(content.getPlaceId())
                    .setPageId(content.getPageId())
                    .setRef(content.getRef())
                    .setShareHashtag(content.getShareHashtag());
        }

        /**
         * Set the content URL to be used as the content of the share.
         *
         * @param contentUrl A url to be used as the content of the share.
         * @return This Builder.
         */
        public E setContentUrl(final Uri contentUrl) {
            this.contentUrl = contentUrl;
            // A wrong E surfaces as a ClassCastException at the caller, not here.
            return (E) this;
        }

        /**
         * Set the Page ID to be used as the share content.
         *
         * @param pageId A Page ID to be used as the share content.
         * @return This Builder.
         */
        public E setPageId(final String pageId) {
            this.pageId = pageId;
            return (E) this;
        }

        /**
         * Set the people ids to be used for the share.
         *
         * @param peopleIds A list of people IDs to be used for the share.
         * @return This Builder.
         */
        public E setPeopleIds(final List<String> peopleIds) {
            // The view wraps the caller's list without copying, so later edits to that list still
            // show through.
            this.peopleIds = peopleIds == null
                    ? null
                    : Collections.unmodifiableList(peopleIds);
            return (E) this;
        }

        /**
         * Set the place ID to be used for the share.
         *
         * @param placeId A place ID to be used for the share.
         * @return This Builder.
         */
        public E setPlaceId(final String placeId) {
            this.placeId = placeId;
            return (E) this;
        }

        /**
         * Set the ref to be used for the share content.
         *
         * @param ref A ref for the shared content.
         * @return This Builder.
         */
        public E setRef(final String ref) {
            this.ref = ref;
            return (E) this;
        }

        /**
         * Set the shareHashtag to be used for the share.
         *
         * @param shareHashtag The shareHashtag to be attached to the share.
         * @return This Builder.
         */
        public E setShareHashtag(final ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return (E) this;
        }
    }
}

/*
 * Parcelable share content that adds a flagged boolean, an Orientation and a PreviewImage to the
 * ShareContent fields. Instances come only from CREATOR or the package-private Parcel constructor.
 * That constructor reads the fields in the exact order writeToParcel writes them: base fields,
 * flag byte, serialized orientation, then the preview image.
 */
package app.share;

import android.os.Parcel;

@Deprecated
public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareContent.ContentBuilder> {
    public static final Creator<ShareVideoContent> CREATOR
            = new Creator<ShareVideoContent>() {
        public ShareVideoContent createFromParcel(Parcel in) {
            return new ShareVideoContent(in);
        }

        public ShareVideoContent[] newArray(int size) {
            return new ShareVideoContent[size];
        }
    };

    private final boolean flagged;
    private final Orientation orientation;
    private final PreviewImage previewImage;

    public PreviewImage getPreviewImage() {
        return this.previewImage;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The flag is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        out.writeByte((byte) (flagged ? 1 : 0));
        // The enum goes through Java serialization; a null orientation is written as null and
        // reads back as null.
        out.writeSerializable(this.orientation);
        out.writeParcelable(this.previewImage, flags);
    }

    ShareVideoContent(Parcel in) {
        super(in);
        this.flagged = in.readByte() != 0;
        this.orientation = (Orientation) in.readSerializable();
        // PreviewImage's class loader is passed so the nested Parcelable can be recreated from the
        // parcel.
        this.previewImage = in.readParcelable(PreviewImage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum Orientation {
        HORIZONTAL,
        SQUARE
    }
}

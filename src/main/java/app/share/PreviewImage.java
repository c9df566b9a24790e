package app.share;

import android.os.Parcel;

/**
 * The picture shown as the preview of a shared video; its values travel in the media bundle.
 */
public final class PreviewImage extends ShareMedia {

    PreviewImage(Parcel in) {
        super(in);
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.PHOTO;
    }

    public static final Creator<PreviewImage> CREATOR = new Creator<PreviewImage>() {
        public PreviewImage createFromParcel(Parcel in) {
            return new PreviewImage(in);
        }

        public PreviewImage[] newArray(int size) {
            return new PreviewImage[size];
        }
    };
}

/*
 * An abstract Parcelable base that carries one string value. The value is read from a Parcel on
 * construction and written back unchanged, so the Parcel constructor and writeToParcel must stay
 * in the same order.
 */
package app.share;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public abstract class ShareModel implements Parcelable {
    private final String value;

    /**
     * This constructor is package-private, so only classes in app.share can extend it.
     */
    ShareModel(Parcel in) {
        this.value = in.readString();
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.value);
    }
}

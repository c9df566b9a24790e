/*
 * Base form element holding tag, type, title, value and hint. Each setter returns this so that
 * calls chain, and subclasses cast that result back to their own type.
 */
package form2;

@SuppressWarnings({"WeakerAccess", "unused"})
public class FormElement {
    private int mTag, mType;
    private String mTitle, mValue, mHint;
    private boolean mRequired;

    // A null hint reads as an empty string, and getValue does the same. toString prints the raw
    // fields, though, so it can show null.
    public String getHint() {
        return mHint == null ? "" : mHint;
    }

    public int getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getValue() {
        return mValue == null ? "" : mValue;

    }

    public FormElement setHint(String hint) {
        mHint = hint;
        return this;
    }

    public FormElement setTag(int tag) {
        mTag = tag;
        return this;
    }

    public FormElement setTitle(String title) {
        mTitle = title;
        return this;
    }

    public FormElement setType(int type) {
        mType = type;
        return this;
    }

    public FormElement setValue(String value) {
        mValue = value;
        return this;
    }

    @Override
    public String toString() {
        // The label reads BaseFormElement for every subclass because it is fixed text, not the
        // runtime class.
        return "BaseFormElement{" +
                "mTag=" + mTag +
                ", mType=" + mType +
                ", mTitle='" + mTitle + '\'' +
                ", mValue='" + mValue + '\'' +
                ", mHint='" + mHint + '\'' +
                ", mRequired=" + mRequired +
                '}';
    }
}

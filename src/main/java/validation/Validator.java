/*
 * Base for field validators: validate sets an error on the TextInputLayout and returns whether the
 * text passed, while isValid holds the actual test.
 */
package validation;

import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
public class Validator {
    protected String emptyMessage;
    protected TextInputLayout layout;
    protected String invalidMessage = "";

    public Validator(TextInputLayout layout) {
        this.layout = layout;
    }

    public boolean validate(CharSequence text) {
        // The empty check runs only when emptyMessage is set; otherwise null text reaches isValid.
        if (emptyMessage != null) {
            if (text == null || text.length() == 0) {
                layout.setError(emptyMessage);
                return false;
            }
        }

        if (isValid(text)) {
            layout.setError("");
            return true;
        } else {
            layout.setError(invalidMessage);
            return false;
        }
    }

    // The base version throws a NullPointerException, so validate works only through subclasses
    // that override this method.
    protected boolean isValid(CharSequence text) {
        throw null;
    }
}

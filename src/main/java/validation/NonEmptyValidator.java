/*
 * Rejects null or empty text using the given message as invalidMessage. emptyMessage stays null,
 * so Validator's own empty check is skipped.
 */
package validation;

import com.google.android.material.textfield.TextInputLayout;

public class NonEmptyValidator extends Validator {

    public NonEmptyValidator(TextInputLayout layout, String emptyMessage) {
        super(layout);
        this.invalidMessage = emptyMessage;
    }

    @Override
    protected boolean isValid(CharSequence text) {
        return text != null && text.length() > 0;
    }

}

/*
 * Accepts text that has at least minLength characters; the error comes from a plural string, so
 * its wording agrees with the count.
 */
package validation;

import com.google.android.material.textfield.TextInputLayout;

import res.PluralStrings;

@SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
public class MinLengthValidator extends Validator {
    private int minLength;

    public MinLengthValidator(TextInputLayout layout, int minLength) {
        super(layout);
        this.minLength = minLength;
        invalidMessage = this.layout.getResources().getQuantityString(PluralStrings.MIN_LENGTH, minLength, minLength);
    }

    @Override
    protected boolean isValid(CharSequence text) {
        // With minLength 3, ab fails and abc passes. emptyMessage stays null, so empty text is
        // judged here too.
        return text.length() >= minLength;
    }
}

/*
 * Accepts every input, so validate clears the layout error and returns true while emptyMessage
 * stays null.
 */
package validation;

import com.google.android.material.textfield.TextInputLayout;

@SuppressWarnings("unused")
public class NoOpValidator extends Validator {
    public NoOpValidator(TextInputLayout layout) {
        super(layout);
    }

    @Override
    protected boolean isValid(CharSequence text) {
        return true;
    }
}

/*
 * Checks text against Android's Patterns.EMAIL_ADDRESS, taking error messages from BibleUtils
 * resources. Because emptyMessage is set, Validator reports empty input separately before the
 * pattern runs.
 */
package validation;

import android.util.Patterns;

import com.google.android.material.textfield.TextInputLayout;

import res.BibleUtils;

public class EmailValidator extends Validator {

    public EmailValidator(TextInputLayout layout) {
        super(layout);
        this.invalidMessage = layout.getResources().getString(BibleUtils.INVALID_EMAIL);
        this.emptyMessage = layout.getResources().getString(BibleUtils.EMPTY_EMAIL);
    }

    @Override
    protected boolean isValid(CharSequence text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}

/*
 * Passes the e-mail address variation to the shared text row, so the keyboard suits addresses;
 * binding and watching stay those of DefaultInputViewHolder.
 */
package holder;

import android.text.InputType;
import android.view.View;

import listener.InputValueWatcher;

/** Text row for an e-mail address (type 3). */
public class Type3InputViewHolder extends DefaultInputViewHolder {

    public Type3InputViewHolder(View itemView, InputValueWatcher watcher) {
        super(itemView, watcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}

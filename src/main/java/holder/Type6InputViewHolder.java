/*
 * Passes the password variation to the shared text row, which masks the typed characters; binding
 * and watching are inherited unchanged.
 */
package holder;

import android.text.InputType;
import android.view.View;

import listener.InputValueWatcher;

/** Text row for a password (type 6). */
public class Type6InputViewHolder extends DefaultInputViewHolder {

    public Type6InputViewHolder(View itemView, InputValueWatcher watcher) {
        super(itemView, watcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}

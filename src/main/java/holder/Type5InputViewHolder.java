package holder;

import android.text.InputType;
import android.view.View;

import listener.InputValueWatcher;

/** Text row for a phone number (type 5). */
public class Type5InputViewHolder extends DefaultInputViewHolder {

    public Type5InputViewHolder(View itemView, InputValueWatcher watcher) {
        super(itemView, watcher, InputType.TYPE_CLASS_PHONE);
    }
}

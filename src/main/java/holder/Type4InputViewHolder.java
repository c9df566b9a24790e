package holder;

import android.text.InputType;
import android.view.View;

import listener.InputValueWatcher;

/** Text row for a number (NumericFormElement) (type 4). */
public class Type4InputViewHolder extends DefaultInputViewHolder {

    public Type4InputViewHolder(View itemView, InputValueWatcher watcher) {
        super(itemView, watcher, InputType.TYPE_CLASS_NUMBER);
    }
}

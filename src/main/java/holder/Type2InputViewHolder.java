package holder;

import android.text.InputType;
import android.view.View;

import listener.InputValueWatcher;

/** Text row for several lines of text (type 2). */
public class Type2InputViewHolder extends DefaultInputViewHolder {

    public Type2InputViewHolder(View itemView, InputValueWatcher watcher) {
        super(itemView, watcher, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }
}

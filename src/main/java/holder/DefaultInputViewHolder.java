package holder;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import form2.FormElement;
import listener.InputValueWatcher;

/**
 * Text row (type 1, and the fallback of unknown types): title plus a field whose typing goes to
 * the adapter through the watcher. Type2..Type6 are the same row with another input type.
 */
public class DefaultInputViewHolder extends BaseViewHolder {
    private final TextView title;
    private final EditText value;
    private final InputValueWatcher watcher;

    public DefaultInputViewHolder(View itemView, InputValueWatcher watcher) {
        this(itemView, watcher, InputType.TYPE_CLASS_TEXT);
    }

    protected DefaultInputViewHolder(View itemView, InputValueWatcher watcher, int inputType) {
        super(itemView);
        this.watcher = watcher;
        title = itemView.findViewById(R.id.formElementTitle);
        value = itemView.findViewById(R.id.formElementValue);
        value.setInputType(inputType);
        value.addTextChangedListener(watcher);
    }

    @Override
    public InputValueWatcher getInputWatcher() {
        return watcher;
    }

    @Override
    public void bind(int position, FormElement item, Context context) {
        title.setText(item.getTitle());
        value.setHint(item.getHint());
        // Filling the field is not typing: the watcher is off meanwhile, and an unchanged text
        // is left alone so the cursor stays where the user is typing.
        if (!value.getText().toString().equals(item.getValue())) {
            value.removeTextChangedListener(watcher);
            value.setText(item.getValue());
            value.addTextChangedListener(watcher);
        }
    }
}

package listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the text field of an input row and reports each new text for the row's current
 * position. The holder is recycled, so FormAdapter moves the position before each bind.
 */
public class InputValueWatcher implements TextWatcher {
    private final FormValueListener listener;
    private int position;

    public InputValueWatcher(FormValueListener listener) {
        this.listener = listener;
    }

    public void updatePosition(int position) {
        this.position = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        listener.updateValue(position, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

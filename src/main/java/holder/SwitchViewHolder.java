/*
 * Binds an on/off switch to a two-valued form element and reports each flip to the adapter's
 * FormValueListener as the element's primary or secondary string at the bound position. Elements
 * that are not DualFormElement get only their title.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import form2.DualFormElement;
import form2.FormElement;
import listener.FormValueListener;

/**
 * On/off row (type 11) for a DualFormElement: on stores its primary value, off its secondary
 * value; the switch is on while the value equals the primary one.
 */
public class SwitchViewHolder extends BaseViewHolder {
    private final TextView title;
    private final CompoundButton toggle;
    private final FormValueListener listener;

    public SwitchViewHolder(View itemView, Context context, FormValueListener listener) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.formElementTitle);
        toggle = itemView.findViewById(R.id.formElementSwitch);
    }

    @Override
    public void bind(final int position, FormElement item, Context context) {
        title.setText(item.getTitle());
        if (!(item instanceof DualFormElement)) {
            return;
        }
        final DualFormElement element = (DualFormElement) item;
        // The old listener is cleared before the checked state is set, so updating a recycled row
        // does not report a change for the row it showed before.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(item.getValue().equals(element.getPrimary()));
        // Each bind installs a new listener that captures this position and element: flipping on
        // at position 4 sends updateValue(4, primary).
        toggle.setOnCheckedChangeListener((button, isChecked) ->
                listener.updateValue(position, isChecked ? element.getPrimary() : element.getSecondary()));
    }
}

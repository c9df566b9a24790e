/*
 * Shows the stored choice. A tap opens a single-choice dialog of the element's items, and tapping
 * an item reports it through the FormValueListener and closes the dialog at once, with no confirm
 * button. This bind sets no click handler for elements that are not ListFormElement.
 */
package holder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.List;

import form2.FormElement;
import form2.ListFormElement;
import listener.FormValueListener;

/** Pick-one row (type 9): a tap lists the items of a ListFormElement; the tapped one is stored. */
public class Type9ViewHolder extends BaseViewHolder {
    private final TextView title;
    private final EditText value;
    private final Context context;
    private final FormValueListener listener;

    public Type9ViewHolder(View itemView, Context context, FormValueListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        title = itemView.findViewById(R.id.formElementTitle);
        value = itemView.findViewById(R.id.formElementValue);
        value.setFocusableInTouchMode(false);
    }

    @Override
    public void bind(final int position, FormElement item, Context context) {
        title.setText(item.getTitle());
        value.setHint(item.getHint());
        value.setText(item.getValue());
        if (!(item instanceof ListFormElement)) {
            return;
        }
        final List<String> items = ((ListFormElement) item).getItems();
        final String[] names = items.toArray(new String[0]);
        // A value that is not among the items gives -1, and the dialog then opens with nothing
        // selected.
        final int checked = items.indexOf(item.getValue());
        View.OnClickListener open = v -> new AlertDialog.Builder(this.context)
                .setTitle(title.getText())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // names is built from items in the same order, so which indexes the tapped
                    // item's text.
                    listener.updateValue(position, names[which]);
                    dialog.dismiss();
                })
                .show();
        value.setOnClickListener(open);
        itemView.setOnClickListener(open);
    }
}

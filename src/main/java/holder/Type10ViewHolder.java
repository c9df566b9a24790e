/*
 * Shows the stored selection as text. A tap on the row or its field opens a multi-choice dialog
 * built from the element's options, and the new joined string goes back through the
 * FormValueListener for the bound position. Elements that are not DialogFormElement get title,
 * hint and value only.
 */
package holder;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import form2.DialogFormElement;
import form2.FormElement;
import listener.FormValueListener;

/**
 * Pick-several row (type 10): a tap opens the options of a DialogFormElement with check boxes;
 * on the positive button the checked options are stored joined by ", ".
 */
public class Type10ViewHolder extends BaseViewHolder {
    private final TextView title;
    private final EditText value;
    private final Context context;
    private final FormValueListener listener;

    public Type10ViewHolder(View itemView, Context context, FormValueListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        title = itemView.findViewById(R.id.formElementTitle);
        value = itemView.findViewById(R.id.formElementValue);
        // Without focus in touch mode, the first tap on the field goes to its click listener
        // instead of focusing it and raising the keyboard.
        value.setFocusableInTouchMode(false);
    }

    @Override
    public void bind(final int position, FormElement item, Context context) {
        title.setText(item.getTitle());
        value.setHint(item.getHint());
        value.setText(item.getValue());
        if (!(item instanceof DialogFormElement)) {
            return;
        }
        final DialogFormElement element = (DialogFormElement) item;
        final String[] options = element.getOptions().toArray(new String[0]);
        // The stored value is split on the same ", " separator it is joined with, so the options
        // ticked when the dialog opens are the ones named in it.
        final List<String> current = Arrays.asList(item.getValue().split(", "));
        View.OnClickListener open = v -> {
            // A fresh array is made on every open, so ticks from a dialog closed with the negative
            // button do not carry over to the next one.
            final boolean[] checked = new boolean[options.length];
            for (int i = 0; i < options.length; i++) {
                checked[i] = current.contains(options[i]);
            }
            new AlertDialog.Builder(this.context)
                    .setTitle(title.getText())
                    .setMultiChoiceItems(options, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                    .setPositiveButton(element.getPositiveLabel(), (dialog, which) -> {
                        List<String> chosen = new ArrayList<>();
                        // The result follows option order, not tap order: with options A, B and C
                        // and the value "C, A", the dialog opens with A and C ticked, and
                        // confirming unchanged stores "A, C".
                        for (int i = 0; i < options.length; i++) {
                            if (checked[i]) chosen.add(options[i]);
                        }
                        listener.updateValue(position, TextUtils.join(", ", chosen));
                    })
                    .setNegativeButton(element.getNegativeLabel(), null)
                    .show();
        };
        value.setOnClickListener(open);
        itemView.setOnClickListener(open);
    }
}

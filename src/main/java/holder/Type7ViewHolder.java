/*
 * Shows the stored date text. A tap on the row or its field opens a date picker seeded from that
 * text, and the chosen day goes back through the FormValueListener in the same dd/MM/yyyy pattern.
 */
package holder;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import form2.FormElement;
import listener.FormValueListener;

/** Date row (type 7): a tap opens a date picker; the chosen day is stored as dd/MM/yyyy. */
public class Type7ViewHolder extends BaseViewHolder {
    private final TextView title;
    private final EditText value;
    private final Context context;
    private final FormValueListener listener;

    public Type7ViewHolder(View itemView, Context context, FormValueListener listener) {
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
        // Locale.US keeps the digits ASCII, so the text the row writes is text it can parse again.
        final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final Calendar calendar = Calendar.getInstance();
        // A value that does not parse leaves the calendar on the current day. This bind's listener
        // shares the one calendar, so after a pick it holds the picked day until the row is bound
        // again.
        try {
            calendar.setTime(format.parse(item.getValue()));
        } catch (Exception e) {
            // no date yet: the picker opens on today
        }
        View.OnClickListener open = v -> new DatePickerDialog(this.context, (picker, year, month, day) -> {
            // The picker's month is zero-based like Calendar's, so it is passed on unchanged.
            calendar.set(year, month, day);
            listener.updateValue(position, format.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        value.setOnClickListener(open);
        itemView.setOnClickListener(open);
    }
}

/*
 * Shows the stored time text. A tap opens a 24-hour time picker starting at the hour and minute
 * parsed from that text, and the pick is reported through the FormValueListener as two-digit
 * HH:mm.
 */
package holder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Locale;

import form2.FormElement;
import listener.FormValueListener;

/** Time row (type 8): a tap opens a 24-hour time picker; the time is stored as HH:mm. */
public class Type8ViewHolder extends BaseViewHolder {
    private final TextView title;
    private final EditText value;
    private final Context context;
    private final FormValueListener listener;

    public Type8ViewHolder(View itemView, Context context, FormValueListener listener) {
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
        int hour = 0, minute = 0;
        // Only text with exactly one colon is parsed, with both numbers trimmed: " 7 : 5 " opens
        // at hour 7, minute 5, and is stored back as "07:05". Any other text opens at 0:00.
        String[] parts = item.getValue().split(":");
        if (parts.length == 2) {
            try {
                hour = Integer.parseInt(parts[0].trim());
                minute = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                hour = 0;
                minute = 0;
            }
        }
        // The lambda needs final copies because hour and minute are reassigned above.
        final int startHour = hour, startMinute = minute;
        View.OnClickListener open = v -> new TimePickerDialog(this.context, (picker, h, m) ->
                listener.updateValue(position, String.format(Locale.US, "%02d:%02d", h, m)),
                startHour, startMinute, true).show();
        value.setOnClickListener(open);
        itemView.setOnClickListener(open);
    }
}

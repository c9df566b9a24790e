/*
 * Shows only the element's title; it keeps no listener and inherits the base's null input watcher,
 * so the adapter has no position to move when it binds this row.
 */
package holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import form2.FormElement;

/** Section title of the form (type 0). */
public class HeaderViewHolder extends BaseViewHolder {
    private final TextView title;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.formElementTitle);
    }

    @Override
    public void bind(int position, FormElement item, Context context) {
        title.setText(item.getTitle());
    }
}

/*
 * Builds dialog list rows that each show a text item with an icon on its leading side, pairing
 * every string with the icon resource at the same index and spacing the icon from the text by 12
 * dp.
 */
package app.bible.ui;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {

    private List<Integer> iconIds;

    public IconArrayAdapter(Context context, String[] menuItems, Integer[] icons) {
        super(context, android.R.layout.select_dialog_item, menuItems);
        // The icons are looked up by the row's position, so icons needs at least as many entries
        // as menuItems.
        iconIds = Arrays.asList(icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);

        TextView menuItem = (TextView) itemView.findViewById(android.R.id.text1);
        // From API 17 the relative call puts the icon at the start, which is the right side in
        // right-to-left layouts; older versions only place it on the left.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            menuItem.setCompoundDrawablesRelativeWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
        else
            menuItem.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);

        // Converts 12 dp to pixels for the screen density, e.g. 24 px at density 2.0.
        int dp12 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        menuItem.setCompoundDrawablePadding(dp12);

        return itemView;
    }
}

/*
 * Shows a list of strings as white 18sp text cells and reports taps to an ItemClickListener with
 * the zero-based position. The background color depends only on the position: the first 39 cells
 * share one color and every later cell gets another. The list is kept by reference, so the
 * caller's later changes show after the adapter is notified.
 */
package app.bible.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<TextViewHolder> {

    private List<String> items;
    private Integer splitIndex;
    private ItemClickListener listener;

    public StringListAdapter(List<String> items, Integer splitIndex, ItemClickListener listener) {
        this.items = items;
        this.splitIndex = splitIndex;
        this.listener = listener;
    }

    private void onItemClicked(int pos, View view) {
        // The position passed is the one captured when the cell was bound.
        listener.onItemClick(view, pos);
    }

    @Override
    public void onBindViewHolder(final TextViewHolder textViewHolder, final int pos) {
        final String item = items.get(pos);

        textViewHolder.text.setText(item);
        textViewHolder.text.setTextSize(18);
        textViewHolder.text.setTextColor(ContextCompat.getColor(textViewHolder.text.getContext(), R.color.white));
        // Index 39 is the 40th cell: positions 0 to 38 get biblia_texto, position 39 and beyond
        // get icon_colors.
        if (pos >= 39) {
            textViewHolder.text.setBackgroundResource(R.color.icon_colors);
        } else {
            textViewHolder.text.setBackgroundResource(R.color.biblia_texto);
        }
        textViewHolder.text.setOnClickListener(v -> {
            onItemClicked(pos, v);
        });
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item, viewGroup, false);
        return new TextViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

}

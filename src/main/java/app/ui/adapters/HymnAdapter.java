/*
 * Binds a list of ChapterProgress items to cards and opens one when it is tapped.
 * onCreateViewHolder inflates cardtemaslayout, and the holder finds its four views once.
 * onBindViewHolder fills those views and attaches a click that goes through openItem, which picks
 * the target screen from the item's verses. The constructor keeps the list as passed, while
 * setItems replaces it with a fresh copy and redraws every row.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;

import app.bible.model.ChapterProgress;
import app.bible.ui.LetterTileDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Numbered list (characters, songs): title, optional subtitle and a letter tile of the note. The
 * verses of an item are either the number of its page in the unzipped personagens folder, which
 * opens that page, or the text itself, which opens in the text screen under the title.
 */
public class HymnAdapter extends RecyclerView.Adapter<HymnAdapter.HymnViewHolder> {

    public Context context;
    private List<ChapterProgress> items;

    public HymnAdapter(List<ChapterProgress> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Shows another list, such as the search results or the full list again.
     */
    public void setItems(List<ChapterProgress> newItems) {
        // The items are copied into a new list, so later changes to newItems do not reach the
        // adapter until setItems is called again.
        items = new ArrayList<>();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    private void openItem(ChapterProgress item) {
        Intent intent;
        // Only an all-digit string counts as a page number. "12" opens the page screen, while
        // "12a" or null goes to the text screen, and null is passed on as a null texto.
        if (item.verses != null && item.verses.matches("\\d+")) {
            intent = new Intent(context, PersonagensInsideActivity.class);
            intent.putExtra("item", item.verses);
        } else {
            intent = new Intent(context, DicionarioInsideActivity.class);
            intent.putExtra("palavra", item.title);
            intent.putExtra("texto", item.verses);
        }
        // NEW_TASK because the adapter may hold the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(HymnViewHolder holder, int i) {
        // Holders are reused, so each bind sets the typeface, the subtitle visibility and the
        // click listener in both branches. Leaving one out would carry an earlier item's state
        // into this row.
        final ChapterProgress item = items.get(i);

        holder.titleText.setText(item.title);
        // A null nota becomes an empty string before it reaches the tile.
        holder.iconImage.setBackground(new LetterTileDrawable(item.nota != null ? item.nota : "",
                ContextCompat.getColor(context, R.color.icon_colors)));
        if (item.subtitle != null) {
            holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            holder.subtitleText.setText(item.subtitle);
            holder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setTypeface(Typeface.DEFAULT);
            holder.subtitleText.setVisibility(View.GONE);
        }
        // The lambda captures this row's item, so rebinding the row to another item replaces the
        // listener rather than sharing it.
        holder.cardView.setOnClickListener(view -> openItem(item));
    }

    @Override
    public HymnViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardtemaslayout, viewGroup, false);
        return new HymnViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A missing list is treated as empty, so the count is 0 instead of a failure.
        return items == null ? 0 : items.size();
    }

    public class HymnViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected ImageView iconImage;

        public HymnViewHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            subtitleText = (TextView) v.findViewById(R.id.subtitle);
            iconImage = (ImageView) v.findViewById(R.id.nota);
            cardView = v.findViewById(R.id.card_view);
        }
    }
}

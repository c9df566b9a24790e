package app.bible.ui;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.List;

/**
 * Shows BookModel rows; a click or a long click on any row is reported to the listener as a plain
 * selection with that row's position.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    public List<CardItem2> items;
    private LanguageSelectListener listener;
    /**
     * Keyed by adapter position and read on bind to set each row's activated state, so callers
     * must rebind rows after changing it.
     */
    public SparseBooleanArray selectedItems;

    public LanguageAdapter(List<CardItem2> modelData, LanguageSelectListener listener) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        // The list is held by reference, not copied, so the caller's later edits show only after a
        // notify call.
        this.items = modelData;

        selectedItems = new SparseBooleanArray();
    }

    // Provide a reference to the views for each data item
    public static final class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public ImageView imageView;
        public ProgressBar progressBar;
        private LanguageItemActionListener listener;
        public LanguageViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.txt_name);
            imageView = (ImageView) v.findViewById(R.id.img_name);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar_name);

            // Both gestures go through the holder's listener, which stays null until the first
            // bind sets it.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void setItemClickListener(LanguageItemActionListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick(View view) {
            listener.onItemAction(view, getLayoutPosition(), false);
        }
        @Override
        public boolean onLongClick(View view) {
            listener.onItemAction(view, getLayoutPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }

        public interface LanguageItemActionListener {
            /**
             * This method is being called whenever an item has been clicked
             *
             * @param view      the view that's being clicked
             * @param position  the adapter position of the item that's being clicked
             * @param isLongClick true for long clicks, false otherwise
             */
            void onItemAction(View view, int position, boolean isLongClick);
        }

    }

    public interface LanguageSelectListener {
        public void onItemSelected(View view, int position);

    }

    // Create new views (invoked by the layout manager)
    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.intem_lang_03, parent, false);

        final LanguageViewHolder vh = new LanguageViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        CardItem2 model = items.get(position);
        holder.titleView.setText(String.valueOf( model.name ));
        // The width and total fields go straight to setVisibility, so they must hold View.VISIBLE,
        // INVISIBLE or GONE.
        holder.imageView.setVisibility(model.width);
        holder.imageView.setImageDrawable( model.icon );

        holder.progressBar.setProgress( model.index );

        holder.progressBar.setVisibility(model.total);

        holder.itemView.setActivated(selectedItems.get(position, false));
        // bind the item click listener
        holder.setItemClickListener(new LanguageViewHolder.LanguageItemActionListener() {

            @Override
            public void onItemAction(View view, int position, boolean isLongClick) {
                listener.onItemSelected(view, position );
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}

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
 * Shows BookModel rows from item_niv_01. A click or a long click on a row reports that row's
 * position to the listener as a selection.
 */
public class VersionAdapter extends RecyclerView.Adapter<VersionAdapter.VersionViewHolder> {
    public List<CardItem2> items;
    private VersionSelectListener listener;
    /**
     * Keyed by adapter position and read only on bind, so after changing it callers must rebind
     * the affected rows for the activated state to update.
     */
    public SparseBooleanArray selectedItems;

    public VersionAdapter(List<CardItem2> modelData, VersionSelectListener listener) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        // Held by reference, not copied. Edits the caller makes to the list appear only after a
        // notify call.
        this.items = modelData;
       
        selectedItems = new SparseBooleanArray();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static final class VersionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public ImageView imageView;
        public ProgressBar progressBar;
        private VersionItemActionListener listener;
        public VersionViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.txt_name);
            imageView = (ImageView) v.findViewById(R.id.img_name);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar_name);
            
            // Both gestures forward to the holder's listener, which is null until onBindViewHolder
            // sets it.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void setItemClickListener(VersionItemActionListener listener) {
            this.listener = listener;
        }
        @Override
        public void onClick(View view) {

                listener.onItemAction(view, getLayoutPosition(), false);
        }
        @Override
        public boolean onLongClick(View view) {
            listener.onItemAction(view, getLayoutPosition(), true);
            // Consuming the long press stops a normal click from also firing.
            return true;
        }
        
        public interface VersionItemActionListener {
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

    public interface VersionSelectListener {
   	 public void onItemSelected(View view, int position);

   }
    
    // Create new views (invoked by the layout manager)
    @Override
    public VersionViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_niv_01, parent, false);

        final VersionViewHolder vh = new VersionViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(VersionViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
    	CardItem2 model = items.get(position);
    	holder.titleView.setText(String.valueOf( model.name ));
    	// Width and total are passed to setVisibility, so they must be View.VISIBLE, INVISIBLE or
    	// GONE.
    	holder.imageView.setVisibility(model.width);
    	holder.imageView.setImageDrawable( model.icon );

    	holder.progressBar.setProgress( model.index );

    	holder.progressBar.setVisibility(model.total);

        holder.itemView.setActivated(selectedItems.get(position, false));
        // bind the item click listener
        holder.setItemClickListener(new VersionViewHolder.VersionItemActionListener() {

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

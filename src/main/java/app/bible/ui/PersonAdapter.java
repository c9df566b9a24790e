/*
 * Feeds a RecyclerView with person cards, filling the name, age text and photo from the item at
 * each bound position. Taps and long presses on a card travel from the holder to a per-bind action
 * listener and then to the click listener given to the adapter. That listener receives the view
 * and the layout position, while the long-press flag is dropped along the way. The items list is
 * held by reference, so getItemCount and binding read its current size and contents.
 */
package app.bible.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.model.Person;

import java.util.List;

public class PersonAdapter extends RecyclerView.Adapter<PersonAdapter.PersonViewHolder> {

    List<Person> items;
    public Context context;
    private PersonAdapter.OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        CardView cardView;
        TextView nameView;
        TextView ageView;
        ImageView photoView;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.cv);
            nameView = (TextView)itemView.findViewById(R.id.person_name);
            ageView = (TextView)itemView.findViewById(R.id.person_age);
            photoView = (ImageView)itemView.findViewById(R.id.person_photo);

            // The whole card takes the gestures. The holder forwards them with the value of getLayoutPosition() as
            // the position.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Replaced on every bind; before the first bind it is null.
         */
        private PersonViewHolder.OnItemActionListener listener;

        public interface OnItemActionListener {
            void onItemAction(View v, int position, boolean longClick);
        }

        public void setListener(PersonViewHolder.OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            try {
                // The position is read at click time, not taken from the bind, so it reflects
                // where the card sits in the current layout.
                listener.onItemAction(v, getLayoutPosition(), false);
            }
            catch (Exception ex) {
            }
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                listener.onItemAction(v, getLayoutPosition(), true);
            } catch (Exception ex) {
            }
            // Returning true marks the long press as consumed, so no ordinary click fires after
            // it.
            return true;
        }

    }

    public PersonAdapter(List<Person> items, Context c, PersonAdapter.OnItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        context = c;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PersonAdapter.PersonViewHolder personViewHolder, final int i) {
        try {
            personViewHolder.nameView.setText(items.get(i).name);
            personViewHolder.ageView.setText(items.get(i).age);
            personViewHolder.photoView.setImageResource(items.get(i).photoId);
            // Holders are recycled across positions, so a fresh listener is attached on each bind;
            // it forwards short and long presses alike, both as onItemClick.
            personViewHolder.setListener(new PersonAdapter.PersonViewHolder.OnItemActionListener() {
                @Override
                public void onItemAction(View v, int position, boolean longClick) {
                    clickListener.onItemClick(v, position);
                }

            });
        }
        catch(Exception ex) {
        }
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent supplies layout params, but the view is not attached here because
        // RecyclerView adds it itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_geochurch, viewGroup, false);
        PersonAdapter.PersonViewHolder pvh = new PersonAdapter.PersonViewHolder(v);
        return pvh;
    }

}

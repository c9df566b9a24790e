/*
 * Shows a list of Member records as cards with name, age, address and church text, and reports
 * taps to an ItemClickListener supplied by the caller. Each PersonViewHolder listens for click and
 * long click on its own item view. It forwards them, with getLayoutPosition, to an
 * ItemActionListener set during binding, which calls the adapter's listener and drops the
 * long-press flag.
 */
package app.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.model.Member;

import java.util.List;

public class PersonCardAdapter extends RecyclerView.Adapter<PersonCardAdapter.PersonViewHolder>{

	/**
	 * Short and long presses reach it alike, since isLongAction is not passed on.
	 */
	private ItemClickListener listener;
    public Context context;
    List<Member> people;


    public PersonCardAdapter(List<Member> people, Context context,ItemClickListener itemClickListener){
        this.people = people;
		this.listener = itemClickListener;
		this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    	super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_eventos, viewGroup, false);
        PersonViewHolder pvh = new PersonViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(PersonViewHolder personViewHolder, int i) {
    	// Any exception thrown while filling the row is caught and ignored, which leaves the later
    	// fields and that row's click listener unset.
    	try {

			personViewHolder.nameView.setText(people.get(i).name);
			personViewHolder.ageView.setText(people.get(i).age);
			personViewHolder.addressView.setText(people.get(i).endereco);
			personViewHolder.churchView.setText(people.get(i).igreja);

			// Set again on each bind, replacing the holder's earlier listener; the position
			// reported is read at click time, not captured here.
			personViewHolder.setClickListener(new PersonCardAdapter.PersonViewHolder.ItemActionListener() {
                @Override
                public void onItemAction(View view, int position, boolean isLongAction) {

					listener.onItemClick(view, position);

				}
			});

        }

		catch (Exception ignore){}
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    public static class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        CardView cardView;
        TextView nameView;
        TextView ageView;
        ImageView photoView;
        TextView churchView;
        TextView addressView;
		private ItemActionListener listener;

        PersonViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            nameView = itemView.findViewById(R.id.person_name);
            ageView = itemView.findViewById(R.id.person_age);
            photoView = itemView.findViewById(R.id.person_photo);
            churchView = itemView.findViewById(R.id.event_igreja);
            addressView = itemView.findViewById(R.id.event_endereco);

            // The holder itself handles both gestures on the whole item view.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

		public void setClickListener(ItemActionListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// Until setClickListener has run, listener is null and the resulting exception is
			// swallowed, so the tap does nothing.
			try{
				listener.onItemAction(view, getLayoutPosition(), false);
			}catch(Exception ignore){}
		}

		@Override
		public boolean onLongClick(View view) {
			try {
				listener.onItemAction(view, getLayoutPosition(), true);
			}catch (Exception ignore){}
			// Returning true marks the long press as consumed, so no ordinary click follows it.
			return true;
		}

		public interface ItemActionListener {
			void onItemAction(View view, int position, boolean isLongAction);
		}


    }


    public interface ItemClickListener{
    	void onItemClick(View view, int position);
	}

}

/*
 * Shows a list of book cards in a RecyclerView, filling each row's name, icon and two text fields
 * from a CardItem2 and marking rows activated from a position-keyed selection map. Each view
 * holder catches short and long clicks on its row. The adapter binds a listener that forwards both
 * kinds of click to the PositionClickListener passed at construction. Text colours are fixed once
 * per holder from the saved display mode.
 */
package app.bible.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

	/**
	 * Maps an adapter position to the activated state applied at bind time; a position with no
	 * entry reads as false.
	 */
	public SparseBooleanArray selectedItems;
	public List<CardItem2> books;
    private PositionClickListener bookmarkAdapter;
	/**
	 * Keeps the given list itself rather than a copy, so edits the caller makes to it are seen on
	 * the next bind; a null list is refused at once.
	 */
	public BookListAdapter(List<CardItem2> modelData, PositionClickListener context) {
		super();
		if (modelData == null) {
			throw new IllegalArgumentException(
				"modelData must not be null");
		}
		bookmarkAdapter = context;
		books = modelData;
		selectedItems = new SparseBooleanArray();
	}

	@Override
	public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.item_livro_01, parent, false);
		return new BookViewHolder(view);
	}

	@Override
	public void onBindViewHolder(BookViewHolder viewHolder, int index) {

		final CardItem2 model = books.get(index);
		viewHolder.nameText.setText(String.valueOf(model.name));
		viewHolder.iconView.setImageDrawable(model.icon);
		viewHolder.percentText.setText(model.link);
		viewHolder.completedText.setText(model.key);
		viewHolder.itemView.setActivated(selectedItems.get(index, false));
		viewHolder.itemView.setTag(model.label);
		// When enabled is null the typeface is left untouched, so a recycled row keeps whatever
		// weight its previous item set.
		if (model.enabled != null) {
			if (model.enabled) {
				viewHolder.nameText.setTypeface(viewHolder.nameText.getTypeface(), Typeface.BOLD);
			}
			else {
				viewHolder.nameText.setTypeface(viewHolder.nameText.getTypeface(), Typeface.NORMAL);
			}
		}
		// A fresh listener is installed on every bind. It ignores the longClick flag, so a short
		// press and a long press both reach onItemClick with the layout position.
		viewHolder.setItemListener(new BookViewHolder.ItemEventListener() {
				@Override
				public void onItemAction(View v, int pos, boolean longClick) {
					bookmarkAdapter.onItemClick(v, pos);
				}
		});

	}


	@Override
	public int getItemCount() {
		return books.size();
	}

	public interface PositionClickListener
	{
		public void onItemClick(View view, int position);
	}


	public static final class BookViewHolder extends RecyclerView.ViewHolder
		implements View.OnClickListener, 
		View.OnLongClickListener {

		public TextView nameText;
		public ImageView iconView;
		public TextView percentText;
		public TextView completedText;
		private ItemEventListener itemListener;
        private SharedPreferences prefs;
        int mode;
		/**
		 * The mode preference is read only here, so a mode change affects only holders inflated
		 * afterwards. In the dark modes both secondary texts also get explicit colours; otherwise
		 * only the name does.
		 */
		public BookViewHolder(View v) {
			super(v);
			nameText = (TextView) v.findViewById(R.id.txt_name);
			iconView = (ImageView) v.findViewById(R.id.img_name);
			percentText = (TextView) v.findViewById(R.id.porcentagem);
			completedText = (TextView) v.findViewById(R.id.completos);
			v.setOnClickListener(this);
			v.setOnLongClickListener(this);
            prefs = v.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            mode = prefs.getInt("modo", 0);
            // modes 1 and 15 use a dark background
            if (mode == 1||mode == 15) {
                nameText.setTextColor(Color.WHITE); 
                percentText.setTextColor(Color.WHITE);
                completedText.setTextColor(AppUtils.getThemeColor(v.getContext(),me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            }
            else {
                nameText.setTextColor(ContextCompat.getColor(v.getContext(),R.color.biblia_texto));
            }
		}

		public void setItemListener(ItemEventListener itemListener) {
			this.itemListener = itemListener;
		}


		@Override
		public void onClick(View view) {
			itemListener.onItemAction(view, getLayoutPosition(), false);

		}

		@Override
		public boolean onLongClick(View view) {
			// Returning true consumes the long press so it is not followed by a click.
			itemListener.onItemAction(view, getLayoutPosition(), true);
			return true;
		}

		public static interface ItemEventListener {
			public void onItemAction(View v, int position, boolean longClick);
		}
	}

	/**
	 * Replaces the list with a copy of the argument, so later changes to the caller's list no
	 * longer reach the adapter, then redraws every row.
	 */
	public void setBooks(List<CardItem2> books) {

		this.books = new ArrayList<CardItem2>();
		this.books.addAll(books);
    	notifyDataSetChanged();

	}

}

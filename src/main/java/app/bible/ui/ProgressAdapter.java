/*
 * Lists CardItem2 rows showing a name, a percentage text and a completed text. It styles the rows
 * at positions 0, 6 and 11 differently, and turns taps into a reset-or-complete dialog. Each bind
 * gives the holder a fresh ProgressClickHandler for that item. The holder forwards both click and
 * long click to that handler, which first calls the adapter's ProgressItemListener and then shows
 * the dialog. The prefs, edito and backupManager fields are filled in by the dialog's button
 * listeners, not by the adapter.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.List;

public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressHolder> {
    ProgressItemListener listener;
    SharedPreferences prefs;
    SharedPreferences.Editor edito;
    BackupManager backupManager;
    public List<CardItem2> items;
    public SparseBooleanArray selectedItems;

    /**
     * A null list is rejected here. The listener is stored as given and is called on every tap and
     * long tap.
     */
    public ProgressAdapter(List<CardItem2> items, ProgressItemListener listener) {
        if (items == null) {
            throw new IllegalArgumentException("modelData must not be null");
        } else {
            this.listener = listener;
            this.items = items;
            selectedItems = new SparseBooleanArray();
        }
    }

    @Override
    public void onBindViewHolder(ProgressHolder holder, int position) {
        CardItem2 item = this.items.get(position);
        holder.nameView.setText( String.valueOf(item.name) );

        // link fills the percentage view and key fills the completed view.
        holder.percentView.setText( item.link );

        holder.completedView.setText( item.key);


        // Rows 0, 6 and 11 get a light_grey_500 background with white text; all other rows go back
        // to the holder's saved defaults.
        if ( position == 0 || position == 6 || position == 11 )
        {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_grey_500));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.completedView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.percentView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        }
        else
        {
            // The reset matters because holders are recycled: without it, a holder last bound at
            // row 0 would keep the grey style at any other row.
            ViewCompat.setBackground(holder.itemView, holder.defaultBackground);
            holder.nameView.setTextColor(holder.defaultNameColors);
            holder.completedView.setTextColor(holder.defaultCompletedColors);
            holder.percentView.setTextColor(holder.defaultPercentColors);
        }

        // Positions absent from selectedItems count as false, so a row is shown not activated
        // unless it is set in that array.
        holder.itemView.setActivated(this.selectedItems.get(position, false));
        // A new handler on each bind ties the holder's clicks to the item it shows now, not one it
        // showed before.
        holder.setClickHandler(new ProgressClickHandler(this, item, holder));
    }

    @Override
    public ProgressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_progress, parent, false);
        return new ProgressHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    public static final class ProgressHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView nameView;
        public TextView percentView;
        public TextView completedView;
        private ProgressHolder.ProgressHolderClickListener clickHandler;
        private SharedPreferences prefs;
        int mode;
        private Drawable defaultBackground;
        private ColorStateList defaultNameColors;
        private ColorStateList defaultPercentColors;
        private ColorStateList defaultCompletedColors;

        public void setClickHandler(ProgressHolder.ProgressHolderClickListener clickHandler) {
            this.clickHandler = clickHandler;
        }

        public ProgressHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.txt_name);
            this.percentView = (TextView) itemView.findViewById(R.id.porcentagem);
            this.completedView = (TextView) itemView.findViewById(R.id.completos);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The "modo" int in the "Options" preferences picks the colours. A value of 1 or 15
            // gives white name and percent text and the theme's accent for the completed text. Any
            // other value, including 0 when unset, only sets the name to light_grey_900.
            this.prefs = itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            this.mode = this.prefs.getInt("modo", 0);
            if (this.mode == 1 || this.mode == 15) {
                this.nameView.setTextColor(Color.WHITE);
                this.percentView.setTextColor(Color.WHITE);
                this.completedView.setTextColor(AppUtils.getThemeColor(itemView.getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            } else {
                this.nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.light_grey_900));
            }
            // The defaults are captured after the mode colours are applied, so restoring them in
            // onBindViewHolder brings back the mode's colours, not the layout's.
            this.defaultBackground = itemView.getBackground();
            this.defaultNameColors = this.nameView.getTextColors();
            this.defaultPercentColors = this.percentView.getTextColors();
            this.defaultCompletedColors = this.completedView.getTextColors();
        }

        @Override
        public void onClick(View v) {
            // The layout position at click time is passed on, so the listener gets the row as it
            // is laid out now.
            this.clickHandler.onItemAction(v, this.getLayoutPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            this.clickHandler.onItemAction(v, this.getLayoutPosition(), true);
            // Returning true consumes the long click, so the same press does not also fire
            // onClick.
            return true;
        }

        public interface ProgressHolderClickListener {
            void onItemAction(View view, int position, boolean longClick);
        }
    }


    public interface ProgressItemListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Handles a tap or long tap on one progress row. It first reports the position to the adapter's
 * listener. Then, if the item has a label, it shows a dialog whose positive button runs
 * ProgressResetListener and whose negative button runs ProgressCompleteListener.
 */
package app.bible.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.pelnevio.bibleoffline_pt_mulher.R;

class ProgressClickHandler implements ProgressAdapter.ProgressHolder.ProgressHolderClickListener {
    final ProgressAdapter adapter;
    final CardItem2 item;
    final ProgressAdapter.ProgressHolder holder;

    ProgressClickHandler(ProgressAdapter adapter, CardItem2 item, ProgressAdapter.ProgressHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onItemAction(View view, int position, boolean fromLongClick) {
        this.adapter.listener.onItemClick(view, position);
        // Items without a label get only the listener call; the dialog listeners need the label to
        // build their preference keys.
        if (this.item.label != null) {
            (new AlertDialog.Builder(holder.nameView.getContext()))
                    .setTitle(holder.nameView.getContext().getString(R.string.menu_progress))
                    .setMessage(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog, item.name))
                    .setPositiveButton(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog_reset), new ProgressResetListener(this))
                    .setNegativeButton(holder.nameView.getContext().getString(R.string.progress_action_reset_dialog_completar), new ProgressCompleteListener(this))
                    .show();
        }

    }
}

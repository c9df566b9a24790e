/*
 * Positive-button handler of the delete confirmation: it removes the note's stored text from
 * preferences, then drops the row from the adapter that it reaches through the owning
 * DeleteClickListener.
 */
package app.bible.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{

	final DeleteClickListener deleteClickListener;

	/**
	 * The erase button that was clicked; its tag is the preference key, such as anotacoes_1_3_16.
	 */
	final View p1;

	ConfirmDeleteListener(DeleteClickListener deleteClickListener, View p1)
	{
		this.deleteClickListener = deleteClickListener;
		this.p1 = p1;
	}

	public void onClick(DialogInterface p11, int p2) {
		Log.v("Removi", String.valueOf(p1.getTag()));
		deleteClickListener.notesAdapter.editor.remove(String.valueOf(p1.getTag()));
		deleteClickListener.notesAdapter.editor.commit();
		deleteClickListener.notesAdapter.backupManager.dataChanged();
		// The position is read when the user confirms, not when the dialog opened.
		int position = deleteClickListener.holder.getAdapterPosition();
		deleteClickListener.notesAdapter.notes.remove(position);
		deleteClickListener.notesAdapter.notifyItemRemoved(position);
		deleteClickListener.notesAdapter.notifyItemRangeChanged(position, deleteClickListener.notesAdapter.getItemCount());
	}
	
}

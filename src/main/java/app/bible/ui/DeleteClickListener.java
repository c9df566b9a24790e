/*
 * Click handler for a note row's erase button: it opens a cancelable yes/no dialog, and the yes
 * choice hands the removal to ConfirmDeleteListener while no goes to CancelListener.
 */
package app.bible.ui;

import android.view.View;

import com.pelnevio.bibleoffline_pt_mulher.R;

class DeleteClickListener implements View.OnClickListener
{
final NotesAdapter notesAdapter;
/**
 * Holder of the row being erased, kept so the confirm step can read the row's current adapter
 * position.
 */
final NotesAdapter.NoteViewHolder holder;

	DeleteClickListener(NotesAdapter notesAdapter, NotesAdapter.NoteViewHolder holder)
	{
		this.notesAdapter = notesAdapter;
		this.holder = holder;
	}

	public void onClick(final View p1) {
		androidx.appcompat.app.AlertDialog.Builder ad = new androidx.appcompat.app.AlertDialog.Builder(notesAdapter.context)
			.setMessage(notesAdapter.context.getString(R.string.ebookmark))
				.setTitle(notesAdapter.context.getString(R.string.anotacoes))
				.setCancelable(true)
				.setPositiveButton(notesAdapter.context.getString(R.string.yes), new ConfirmDeleteListener(this, p1))
				.setNegativeButton(notesAdapter.context.getString(R.string.no), new CancelListener(this));
		ad.show();
	}
	
}

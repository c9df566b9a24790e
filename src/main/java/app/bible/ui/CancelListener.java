/*
 * Negative-button handler for the note delete confirmation; its empty onClick changes nothing, so
 * the note stays stored and listed.
 */
package app.bible.ui;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener
{

	final DeleteClickListener deleteClickListener;

	CancelListener(DeleteClickListener deleteClickListener)
	{
		this.deleteClickListener = deleteClickListener;
	}

	public void onClick(DialogInterface p1, int p2) {

	}
	
}

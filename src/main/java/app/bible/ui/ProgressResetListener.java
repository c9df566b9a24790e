/*
 * Clears the "read_" flag of each chapter of the clicked item and sets its "readtotal_" count to 0
 * in the "Options" preferences, then signals a backup and reopens ProgressActivity.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;

class ProgressResetListener implements DialogInterface.OnClickListener {
    final ProgressClickHandler handler;

    ProgressResetListener(ProgressClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.handler.item.label != null) {
            this.handler.adapter.backupManager = new BackupManager(this.handler.holder.nameView.getContext());
            // Mode 0 is Context.MODE_PRIVATE, so this opens the same file that
            // ProgressCompleteListener writes.
            this.handler.adapter.prefs = this.handler.holder.nameView.getContext().getSharedPreferences("Options", 0);
            this.handler.adapter.edito = this.handler.adapter.prefs.edit();

            // Same key range as the complete listener: read_X_1 to read_X_n for a label X with n
            // chapters, each set to false.
            for(int i = 1; i <= AppUtils.getChapterCount(this.handler.item.label); ++i) {
                this.handler.adapter.edito.putBoolean("read_" + this.handler.item.label + "_" + i, false);
            }
            this.handler.adapter.edito.putInt("readtotal_" + this.handler.item.label, 0);
            // commit is synchronous, so ProgressActivity, started next, sees the cleared values.
            this.handler.adapter.edito.commit();
            this.handler.adapter.backupManager.dataChanged();
            dialog.dismiss();

            try {
                // The new ProgressActivity starts before the current one finishes, which replaces
                // the screen with one built from the reset values.
                Context ctx = handler.holder.nameView.getContext();
                Intent intent = new Intent(ctx, ProgressActivity.class);
                ctx.startActivity(intent);
                ((Activity)ctx).finish();

            } catch (Exception e) {
            }
        } else {
            dialog.dismiss();
        }

    }
}

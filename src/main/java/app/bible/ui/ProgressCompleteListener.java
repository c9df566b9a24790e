/*
 * Sets the "read_" flag of each chapter of the clicked item to true in the "Options" preferences,
 * stores the total, signals a backup, and restarts ProgressActivity so the list is rebuilt from
 * those values.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;

class ProgressCompleteListener implements DialogInterface.OnClickListener {
    final ProgressClickHandler handler;

    ProgressCompleteListener(ProgressClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (this.handler.item.label != null) {
            this.handler.adapter.backupManager = new BackupManager(this.handler.holder.nameView.getContext());
            Context ctx = this.handler.holder.nameView.getContext();
            // The preferences and editor are stored on the adapter's fields, which
            // ProgressResetListener also fills.
            this.handler.adapter.prefs = ctx.getSharedPreferences("Options", Context.MODE_PRIVATE);
            this.handler.adapter.edito = this.handler.adapter.prefs.edit();
            int pass = 0;

            int i;
            // Keys run from 1 to the chapter count inclusive. A label X with 3 chapters writes
            // read_X_1 to read_X_3, and pass ends at 3, which is saved as readtotal_X. A count of
            // 0 leaves readtotal_X at 0.
            for(i = 1; i <= AppUtils.getChapterCount(this.handler.item.label); ++i) {
                this.handler.adapter.edito.putBoolean("read_" + this.handler.item.label + "_" + i, true);
                ++pass;
            }

            this.handler.adapter.edito.putInt("readtotal_" + this.handler.item.label, pass);
            // commit writes synchronously, so the values are stored before the backup is signalled
            // and before ProgressActivity reads them.
            this.handler.adapter.edito.commit();
            this.handler.adapter.backupManager.dataChanged();
            dialog.dismiss();

            try {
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

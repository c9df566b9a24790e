/*
 * Shows ChapterProgress entries as cards inflated from R.layout.cardestudoslayout, with the title
 * in one TextView and a read marker in the other. The adapter keeps the caller's list itself, not
 * a copy, so changes appear only after the adapter is notified. The stored Context is used only to
 * look up the marker string.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.model.ChapterProgress;

import java.util.List;

/**
 * The user's prayer requests: the text of each and whether it has been read.
 */
public class PrayerAdapter extends RecyclerView.Adapter<PrayerAdapter.PrayerViewHolder> {

    private final List<ChapterProgress> items;
    private final Context context;

    public PrayerAdapter(List<ChapterProgress> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PrayerViewHolder holder, int i) {
        ChapterProgress prayer = items.get(i);
        holder.titleText.setText(prayer.title);
        // A null lida counts as unread, so the status view is hidden rather than failing when the
        // Boolean is unboxed.
        boolean read = prayer.lida != null && prayer.lida;
        // Read prayers are marked "lido"; unread ones carry no mark.
        holder.statusText.setText(read ? context.getString(R.string.progress_naolido) : "");
        holder.statusText.setVisibility(read ? View.VISIBLE : View.GONE);
    }

    @Override
    public PrayerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with the parent's context and attachToRoot false, so RecyclerView
        // adds it itself and the parent's layout params still apply.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new PrayerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PrayerViewHolder extends RecyclerView.ViewHolder {

        final TextView titleText;
        final TextView statusText;

        PrayerViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.title);
            statusText = v.findViewById(R.id.nota);
        }
    }
}

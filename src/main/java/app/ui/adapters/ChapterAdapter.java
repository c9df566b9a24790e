/*
 * Backs a RecyclerView of ChapterProgress cards inflated from cardestudoslayout. Each card shows
 * an item's title and note and opens IntroCapituloAPOActivity when tapped. The item's verses value
 * is stored as a view tag at bind time and read back in the click handler, so a tap carries the
 * data of whichever position was last bound to that card. The constructor also reads the stored
 * Bible version from the Options preferences.
 */
package app.ui.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOActivity;

import app.bible.model.ChapterProgress;

import java.util.ArrayList;
import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    Boolean expande_cartao = Boolean.FALSE;
    public Context context;
    String bibleVersion;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private List<ChapterProgress> items;

    /**
     * Holds the caller's list directly until replaceItems swaps in a copy. The version falls back
     * to the versaob string resource when the preference is absent.
     */
    public ChapterAdapter(List<ChapterProgress> items, Context context) {
        this.items = items;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.versaob));
        preferencesEditor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder PViewHolder, int i) {
        ChapterProgress itemselecionado = items.get(i);

        PViewHolder.titleText.setText(itemselecionado.title);
        PViewHolder.notaText.setText(itemselecionado.nota);
        // Both tag keys hold the same verses value, and only the R.string.livro tag is read on
        // click. Resource ids serve as tag keys because they are unique within the app.
        PViewHolder.cardView.setTag(R.string.livro, itemselecionado.verses);
        PViewHolder.cardView.setTag(R.string.versiculo, itemselecionado.verses);
        PViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setFlags leaves FLAG_ACTIVITY_NEW_TASK as the only flag, which lets the start
                // succeed from a non-Activity context. String.valueOf turns a null verses value
                // into the text "null".
                Intent intent = new Intent(view.getContext(), IntroCapituloAPOActivity.class);
                intent.putExtra("livro", String.valueOf(view.getTag(R.string.livro)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new ChapterViewHolder(view, context);
    }

    /**
     * Copies dados into a fresh list, so later edits to the caller's list do not reach the
     * adapter, then redraws every row. A null argument throws inside addAll.
     */
    public void replaceItems(List<ChapterProgress> dados) {
        items = new ArrayList<>();
        items.addAll(dados);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class ChapterViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView titleText;
        protected TextView notaText;

        public ChapterViewHolder(View v, Context context) {
            // The views are looked up once per holder, so binding does not search the layout
            // again.
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            notaText = (TextView) v.findViewById(R.id.nota);
            cardView = v.findViewById(R.id.card_view);
        }
    }
}

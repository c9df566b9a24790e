/*
 * Backs a RecyclerView of ChapterProgress study cards inflated from cardestudoslayout. It shows
 * each title and note and opens EstudosInsideActivity on a tap. At bind time the item's verses
 * value is stored as a card tag, and the click handler reads it back and passes it as the item
 * extra. The constructor also loads the saved Bible version from the Options preferences.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;

import app.bible.model.ChapterProgress;

import java.util.ArrayList;
import java.util.List;

public class StudyAdapter extends RecyclerView.Adapter<StudyAdapter.StudyViewHolder> {

    Boolean expande_cartao = Boolean.FALSE;
    public Context context;
    String bibleVersion;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private List<ChapterProgress> items;

    /**
     * The caller's list is used as-is until replaceItems copies a new one in. The bible version
     * defaults to the versaob string resource.
     */
    public StudyAdapter(List<ChapterProgress> items, Context context) {
        this.items = items;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.versaob));
        preferencesEditor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(StudyViewHolder PViewHolder, int i) {
        ChapterProgress itemselecionado = items.get(i);

        PViewHolder.titleText.setText(itemselecionado.title);
        PViewHolder.notaText.setText(itemselecionado.nota);
        // Both tags carry verses, but only the R.string.livro tag is consumed on click. Resource
        // ids act as app-unique tag keys.
        PViewHolder.cardView.setTag(R.string.livro, itemselecionado.verses);
        PViewHolder.cardView.setTag(R.string.versiculo, itemselecionado.verses);
        PViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extra comes from the clicked view's tag, so it matches the most recent bind
                // of that card. String.valueOf renders a null tag as "null". setFlags makes
                // NEW_TASK the sole flag.
                Intent intent = new Intent(view.getContext(), EstudosInsideActivity.class);
                intent.putExtra("item", String.valueOf(view.getTag(R.string.livro)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public StudyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                              int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardestudoslayout, viewGroup, false);
        return new StudyViewHolder(view, context);
    }

    /**
     * Replaces the list with a fresh copy of dados, so outside edits no longer affect the adapter,
     * then notifies a full redraw. A null dados throws in addAll.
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

    public class StudyViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView titleText;
        protected TextView notaText;


        public StudyViewHolder(View v, Context context) {
            // View references are resolved once here and reused on every bind.
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            notaText = (TextView) v.findViewById(R.id.nota);
            cardView = v.findViewById(R.id.card_view);
        }
    }
}

/*
 * Lists ChapterProgress items as topic cards from cardtemaslayout. Each card has a letter-tile
 * icon built from the item's note, a title set bold only when a subtitle exists, and a click that
 * opens DicionarioInsideActivity. The title and verses are stored as view tags at bind time.
 * openDictionary reads them back from the clicked view and sends them as the palavra and texto
 * extras. The adapter holds the caller's list until replaceItems copies in a new one.
 */
package app.ui.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;

import app.bible.model.ChapterProgress;
import app.bible.ui.LetterTileDrawable;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    Boolean expande_cartao = Boolean.FALSE;
    public Context context;
    String bibleVersion;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private List<ChapterProgress> items;

    /**
     * The caller's list is kept by reference. The version comes from the Options preferences,
     * defaulting to the versaob string resource.
     */
    public TopicAdapter(List<ChapterProgress> items, Context context) {
        this.items = items;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.versaob));
        preferencesEditor = preferences.edit();
    }

    /**
     * Static, so it depends only on the tags of the clicked view and not on adapter state.
     * String.valueOf turns a missing tag into the text "null", and NEW_TASK is the only flag set.
     */
    private static void openDictionary(View view) {

        Log.v("Cliquei Card", String.valueOf(view.getTag(R.string.versiculo)));

        Intent intent = new Intent(view.getContext(), DicionarioInsideActivity.class);
        intent.putExtra("palavra", String.valueOf(view.getTag(R.string.livro)));
        intent.putExtra("texto", String.valueOf(view.getTag(R.string.versiculo)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        view.getContext().startActivity(intent);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder PViewHolder, int i) {
        ChapterProgress itemselecionado = items.get(i);

        PViewHolder.titleText.setText(itemselecionado.title);
        // A new LetterTileDrawable is built on every bind, tinted with the icon_colors resource
        // resolved through the adapter's context.
        PViewHolder.iconImage.setBackground(new LetterTileDrawable(itemselecionado.nota, ContextCompat.getColor(context, R.color.icon_colors)));
        // Bold text and a visible subtitle are applied only when a subtitle exists. Otherwise the
        // typeface and subtitle text are set back in this method.
        if (itemselecionado.subtitle != null) {
            PViewHolder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
            PViewHolder.subtitleText.setText(itemselecionado.subtitle);
            PViewHolder.subtitleText.setVisibility(View.VISIBLE);
        } else {
            PViewHolder.titleText.setTypeface(Typeface.DEFAULT);
            PViewHolder.subtitleText.setText(null);
        }

        // The livro tag holds the title, not the verses as in the other card adapters, so the
        // dictionary screen receives the word itself as palavra.
        PViewHolder.cardView.setTag(R.string.livro, itemselecionado.title);
        //MOstra ao clicar nos versiculos para abrir a interfa do dicionario
        PViewHolder.cardView.setTag(R.string.versiculo, itemselecionado.verses);
        // The lambda captures nothing from the item, so a recycled card sends whatever tags its
        // latest bind stored.
        PViewHolder.cardView.setOnClickListener(view -> openDictionary(view));
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                              int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cardtemaslayout, viewGroup, false);
        return new TopicViewHolder(view, context);
    }

    public void replaceItems(List<ChapterProgress> dados) {
        items = new ArrayList<>();
        items.addAll(dados);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected ImageView iconImage;

        public TopicViewHolder(View v, Context context) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.title);
            subtitleText = (TextView) v.findViewById(R.id.subtitle);
            // The icon ImageView has the id nota; the note text reaches the screen only through
            // the letter tile drawn on its background.
            iconImage = (ImageView) v.findViewById(R.id.nota);
            cardView = v.findViewById(R.id.card_view);
        }
    }
}

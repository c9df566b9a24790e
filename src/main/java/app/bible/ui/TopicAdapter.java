/*
 * Shows topic cards, each with a title, a letter tile and an optional subtitle. A tap either jumps
 * to a verse or opens the topic screen. onBindViewHolder stores the title and verse list in tags
 * on the card, and the topic screen reads those tags back. The dictionary branch writes the
 * topic's book, chapter and verse into the "Options" preferences before starting the reader. Which
 * branch runs depends only on the hosting activity's class name. replaceTopics swaps in a copy of
 * a new list and rebinds every row.
 */
package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.model.ChapterProgress;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasInsideActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private List<ChapterProgress> topics; // lista de tópicos
    public Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    String version;

    // Aqui é o construtor : recebe a lista de tópicos e o contexto
    public TopicAdapter(List<ChapterProgress> topics, Context context) {
        this.topics = topics;
        this.context = context;
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // The stored "versaob" value wins; the string resource is used only when none has been
        // saved.
        version = (prefs.getString("versaob", this.context.getString(R.string.versaob)));
        editor = prefs.edit();
    }

    // Abre o tópico: no dicionário vai para o versículo, senão abre o tema.
    private void openTopic(ChapterProgress topic, View v) {
         // getClass().toString() yields "class " plus the full name, so any activity whose package
         // or class name contains the lowercase text "dicionario" takes the verse branch.
         if (v.getContext().getClass().toString().contains("dicionario")) {
            editor.putString("livro", topic.livro);
            editor.putInt("cap", topic.cap);
            editor.putInt("ver", topic.ver);
            // The location is committed before the activity starts, so the reader opens at the new
            // verse. The backup manager is then told the preferences changed.
            editor.commit();
            backupManager.dataChanged();
            // Calcula o tipo de menu:
            Integer escolheumenu = prefs.getInt("escolheumenu", 1);
            Intent myIntent = new Intent(v.getContext(), YourAppMainActivity.class);
            // escolheumenu defaults to 1, which selects the drawer variant; any other stored value
            // opens the plain main activity.
            if (escolheumenu == 1) {
                myIntent = new Intent(v.getContext(), YourAppMainActivityDrawer.class);
            }
            v.getContext().startActivity(myIntent);
        }
        else {
            // Define o tópico
           Intent myIntent = new Intent(v.getContext(), TemasInsideActivity.class);
                // Both extras come from the card's tags, not from topic; String.valueOf turns a
                // null verses value into the text "null".
                myIntent.putExtra("palavra", String.valueOf(v.getTag(R.string.livro)));
                myIntent.putExtra("verses", String.valueOf(v.getTag(R.string.versiculo)));
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(myIntent);
        }
    }

    // E aqui obtem os detalhes da posição
    @Override
    public void onBindViewHolder(TopicViewHolder topicViewHolder, final int pos) {
        // A baixo estamos a popular todos os elementos do item com base nas respostas do objecto:
        final ChapterProgress topic = topics.get(pos);
        topicViewHolder.title.setText(topic.title);
        // The tile is built from topic.nota in the icon_colors color and replaces the view's
        // background on each bind.
        topicViewHolder.noteIcon.setBackground(new LetterTileDrawable(topic.nota, ContextCompat.getColor(context, R.color.icon_colors)));
        // Both branches set the typeface, text and visibility, so a recycled card never keeps the
        // previous topic's subtitle or bold title.
        if (topic.subtitle != null) {
            topicViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
            topicViewHolder.subtitle.setText(topic.subtitle);
            topicViewHolder.subtitle.setVisibility(View.VISIBLE);

        } else {
            topicViewHolder.title.setTypeface(Typeface.DEFAULT);
            topicViewHolder.subtitle.setText(null);
            topicViewHolder.subtitle.setVisibility(View.GONE);
        }
        // openTopic reads these two tags in its topic branch, so they must be set before the
        // listener can fire.
        topicViewHolder.cardView.setTag(R.string.livro, topic.title);
        topicViewHolder.cardView.setTag(R.string.versiculo, topic.verses);
        // Evento ao clicar
        topicViewHolder.cardView.setOnClickListener(v -> {
            openTopic(topic, v);
        });
    }

    // Aqui é obtido o layout que será mostrado
    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Aqui ele vai buscar a parte visual do card
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardtemaslayout, viewGroup, false);
        return new TopicViewHolder(itemView, context);
    }

    public void replaceTopics(List<ChapterProgress> newTopics) {
        // The topics are copied into a fresh list, so the caller's list can change without
        // touching the adapter. notifyDataSetChanged rebinds all rows.
        topics = new ArrayList<>();
        topics.addAll(newTopics);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reflects the list set by the constructor or by the last replaceTopics call.
        return topics.size(); // exibir esta lista, o tamanho desta lista!
    }

    // Aqui estamos a extrair para cada item da lista, os respectivos elementos!
    public class TopicViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView subtitle;
        protected ImageView noteIcon;
        protected CardView cardView;

        public TopicViewHolder(View v, Context context) {
            super(v);
            // The title id comes from the progress-bar library's R; the others come from the app's
            // R and must exist in cardtemaslayout.
            this.title=(TextView)  v.findViewById(me.zhanghai.android.materialprogressbar.R.id.title);
            this.subtitle=(TextView) v.findViewById(R.id.subtitle);
            this.noteIcon=(ImageView) v.findViewById(R.id.nota);
            this.cardView = v.findViewById(R.id.card_view);
        }
    }

}

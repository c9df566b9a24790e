package app.bible.ui;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.bible.model.QuizQuestion;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.List;

public class QuizAdapter extends RecyclerView.Adapter<QuizAdapter.QuizViewHolder> {

    private List<QuizQuestion> questions; // lista de perguntas
    public Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    String version;
    Boolean answersVisible = false;
    int selectedIndex = -1;
    /**
     * The listener is static, so setListener on any instance replaces it for every QuizAdapter. A
     * click before any setListener call throws NullPointerException.
     */
    private static QuizListener listener;

    // Aqui é o construtor : recebe a lista de perguntas e o contexto
    public QuizAdapter(List<QuizQuestion> questions, Context context) {
        this.questions = questions;
        this.context = context;
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = (prefs.getString("versaob", this.context.getString(R.string.versaob)));
        editor = prefs.edit();

    }
    /* A ideia deste adapter é igual a dos outros, contudo ele não está ligado a nenhuma acção.
     Foi criada uma listener para ouvir as acções. Ou seja, a classe que chama esse adapter é que implementa esse listener!
     De resto a ideia é essa, fazer estas ligações através de interfaces.
    */

    // E aqui obtem os detalhes da posição
    @Override
    public void onBindViewHolder(final QuizViewHolder quizViewHolder, final int pos) {
        // A baixo estamos a popular todos os elementos do item com base nas respostas do objecto:
        final QuizQuestion question = questions.get(pos);
        // Any exception while binding is swallowed, and the row keeps whatever content it had
        // before.
        try {
            quizViewHolder.questionText.setText(question.pergunta);
            // For example, alternativa "A" shows as "A) ".
            quizViewHolder.optionLabel.setText(question.alternativa+") ");

            // The correct answer, option letter and explanation travel as tags under unrelated
            // resource keys. Readers must use the same keys.
            quizViewHolder.cardView.setTag(R.string.about, question.rcerta);
            quizViewHolder.cardView.setTag(R.string.action_settings, question.alternativa);
            quizViewHolder.cardView.setTag(R.string.menu_church, question.explicacao);
        }
        catch(Exception e) {
        }
    }

    // Aqui é obtido o layout que será mostrado
    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Aqui ele vai buscar a parte visual do card
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_lista_jogos_perguntas, viewGroup, false);
        return new QuizViewHolder(itemView, context);
    }

    public void setListener(QuizAdapter.QuizListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return questions.size(); // exibir esta lista, o tamanho desta lista!
    }

    // Aqui estamos a extrair para cada item da lista, os respectivos elementos!
    public class QuizViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        protected TextView optionLabel;
        protected TextView questionText;
        protected CardView cardView;

        public QuizViewHolder(View v, Context context) {
            super(v);
            // The holder handles clicks on the whole item view and passes getAdapterPosition() and the view to the
            // shared listener.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            this.optionLabel=(TextView)  v.findViewById(R.id.perguntanumber);
            this.questionText=(TextView) v.findViewById(R.id.perguntatitulo);
            this.cardView = v.findViewById(R.id.card_view);
        }

        @Override // Quando clica num elemento "numa determinada posição"
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override // Quando clica e segura ou seja quando clica demoradamente... em algum lado.
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so the normal click can also fire
            // on release.
            return false;
        }
    }
    public interface QuizListener {
        void onItemLongClick(int position, View v);
        void onItemClick(int position, View v);
    }
}

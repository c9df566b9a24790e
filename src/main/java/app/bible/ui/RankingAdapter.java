/*
 * Shows a ranking list with one card for each entry in scores, giving a display name and a
 * whole-number score. Each name comes from the username, or else from the email, with a masked
 * fallback. The constructor reads the "versaob" option from the private "Options" preferences,
 * defaulting to the app's string resource, and prepares a backup manager and an editor. Binding
 * reads only the score list.
 */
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

import com.pelnevio.bibleoffline_pt_mulher.R;

import app.bible.model.UserScore;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {

    public Context context;

    String version;
    Boolean defaultFlag = false;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    private List<UserScore> scores;

    public class RankingViewHolder extends RecyclerView.ViewHolder{
        protected TextView nameView;
        protected TextView scoreView;
        protected CardView cardView;

        public RankingViewHolder(View v, final Context context) {
            super(v);

            nameView = (TextView)  v.findViewById(R.id.nome);
            scoreView = (TextView)  v.findViewById(R.id.pontos);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }
    }

    public RankingAdapter(List<UserScore> scores, Context context) {
        this.scores = scores;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = preferences.getString("versaob", this.context.getString(R.string.versaob));
        editor = preferences.edit();
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    @Override
    public void onBindViewHolder(RankingViewHolder personViewHolder, final int i) {

        UserScore score = scores.get(i);

        String name = score.username;
        // Uses the username when set; otherwise it uses the text before "@" in the email. A
        // missing email, an email with no "@" (index -1), or one that starts with "@" (index 0)
        // shows "***".
        if (name == null) {
            name = score.email;
            if (name == null) {
                personViewHolder.nameView.setText("***");
            } else {
                int j = name.indexOf("@");
                if (j > 0) {
                    name = name.substring(0, j);
                    personViewHolder.nameView.setText(name);
                }
                else {
                    personViewHolder.nameView.setText("***");
                }
            }
        } else {
            personViewHolder.nameView.setText(name);
        }


        // Formats in the card's locale with grouping separators and no decimals, rounding the
        // value, e.g. 12345.6 gives "12,346" in an English locale. The %f conversion needs
        // pontuacaop to be a floating-point or BigDecimal value.
        personViewHolder.scoreView.setText(String.format(
                personViewHolder.cardView.getResources().getConfiguration().locale,
                "%1$,.0f", score.pontuacaop));
    }

    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_lista_jogos_ranking, viewGroup, false);
        RankingViewHolder pvh = new RankingViewHolder(v, context);
        return pvh;
    }

}

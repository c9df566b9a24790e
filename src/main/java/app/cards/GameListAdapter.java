/*
 * Binds a list of QuizResult records to quiz cards in a RecyclerView, showing title, subtitle, a
 * Picasso-loaded background image and a progress bar derived from each record's perguntalast code.
 * onBindViewHolder stores the record's values as tags on the card, so the click listener reads
 * whatever item the recycled card was last bound to. Tapping a card opens a dialog that launches
 * GamePerguntasActivity in training mode with zeroed scores. Unless the code is "016", the dialog
 * also offers ranking mode with the stored scores and a starting question from getQuestionIndex.
 * getProgressFraction and getQuestionIndex map the codes "001" to "016" and fall back to 0 and -1
 * for anything else.
 */
package app.cards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GamePerguntasActivity;
import com.squareup.picasso.Picasso;

import app.bible.model.QuizResult;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {
    /**
     * Held as given; getItemCount and onBindViewHolder read it directly, so changes made to it by
     * the owner only show after a RecyclerView notify call.
     */
    private List<QuizResult> games;
    /**
     * Builds the AlertDialogs and is the source context of the Intents in the click handlers, so
     * it must be able to show dialogs, as an Activity can.
     */
    public Context context;

	public GameListAdapter(List<QuizResult> games, Context context) {
		this.games = games;
		this.context = context;
	}

    @Override
    public void onBindViewHolder(GameViewHolder gameViewHolder, int i) {
		QuizResult game = games.get(i);

		gameViewHolder.titleView.setText(game.titulo);
		gameViewHolder.subtitleView.setText(game.subtitulo);

        // The same drawable shows while loading and on failure, so a recycled card never keeps the
        // previous row's image.
        Picasso.get().load(game.foto).placeholder(R.drawable.degrade_brown).error(R.drawable.degrade_brown).into(gameViewHolder.backgroundView);

		// Progress is set from perguntalast when present; otherwise the bar and percentage text
		// are reset to zero.
		if(game.perguntalast != null) {
			// The int cast truncates: "004" gives 0.25, so progresso is 25 and the text reads
			// "25%", while "001" gives 6.25, shown as 6.
			int progresso = (int) (100 * getProgressFraction(game.perguntalast));

			// "%d%%" prints the number followed by a literal percent sign.
			String percent = String.format("%d%%", progresso);
			gameViewHolder.progressBar.setProgress(progresso);
			gameViewHolder.percentView.setText(percent);
		} else {
			gameViewHolder.progressBar.setProgress(0);
			gameViewHolder.percentView.setText(String.format("%d%%", 0));
		}

		// Resource ids serve as tag keys, as View.setTag(int, Object) requires; the handlers read
		// these values back at click time, so the card acts on the item it was last bound to.
		gameViewHolder.cardView.setTag(R.string.app_name, game.perguntalast);
		gameViewHolder.cardView.setTag(R.string.google_maps_key, game.titulo);
		gameViewHolder.cardView.setTag(R.string.action_settings, game.id);
		// The (int) casts store boxed Integers, which the ranking handler's (int) getTag casts
		// depend on; any other numeric type stored here would fail there with ClassCastException.
		gameViewHolder.cardView.setTag(R.string.about, (int)game.pontuacaop);
		gameViewHolder.cardView.setTag(R.string.activity_restore_label, (int)game.pontuacaopT);

        gameViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
				// String.valueOf turns a null perguntalast into "null", which does not match, so
				// such cards get the three-button dialog. Code "016" maps to fraction 1, and this
				// dialog offers only training and cancel.
				if (String.valueOf(view.getTag(R.string.app_name)).contentEquals("016")) {
					new AlertDialog
							.Builder(context)
							.setTitle(context.getString(R.string.tab_jogos_escolha))
							.setMessage(context.getString(R.string.tab_jogos_escolha_msg))
							.setPositiveButton(R.string.tab_jogos_treinamento, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intentgame = new Intent(context, GamePerguntasActivity.class);
									final Bundle mBundle = new Bundle();
									// "tipo" carries the item id as a string; training always
									// starts with zero scores and perguntainicial -1.
									mBundle.putString("tipo", String.valueOf(view.getTag(R.string.action_settings)));
									mBundle.putString("modojogo", "perguntastreino");
									mBundle.putInt("totalpontos", 0);
									mBundle.putInt("totalpontoslocal", 0);
									mBundle.putInt("perguntainicial", -1);
									intentgame.putExtras(mBundle);
									view.getContext().startActivity(intentgame);
								}
							})
							.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
								// The empty listener only lets the dialog close, launching
								// nothing.
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							})
							.show();

				} else {
					new AlertDialog
							.Builder(context)
							.setTitle(context.getString(R.string.tab_jogos_escolha))
							.setMessage(context.getString(R.string.tab_jogos_escolha_msg))
							.setPositiveButton(R.string.ranking, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intentgame = new Intent(context, GamePerguntasActivity.class);
									final Bundle mBundle = new Bundle();
									// Both values unbox the Integer tags set in onBindViewHolder:
									// pontuacaopT goes to totalpontos and pontuacaop to
									// totalpontoslocal.
									int last_point = (int) view.getTag(R.string.activity_restore_label);
									int localPoint = (int) view.getTag(R.string.about);

									// "005" gives 4; a null perguntalast arrives as "null" and,
									// like any code outside "001" to "016", gives -1.
									int index = getQuestionIndex(String.valueOf(view.getTag(R.string.app_name)));

									mBundle.putString("tipo", String.valueOf(view.getTag(R.string.action_settings)));
									mBundle.putString("modojogo", "perguntasrank");
									mBundle.putInt("totalpontos", last_point);
									mBundle.putInt("totalpontoslocal", localPoint);
									mBundle.putInt("perguntainicial", index);

									intentgame.putExtras(mBundle);
									view.getContext().startActivity(intentgame);
								}
							})
							.setNegativeButton(R.string.tab_jogos_treinamento, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									Intent intentgame = new Intent(context, GamePerguntasActivity.class);
									final Bundle mBundle = new Bundle();
									mBundle.putString("tipo", String.valueOf(view.getTag(R.string.action_settings)));
									mBundle.putString("modojogo", "perguntastreino");
									mBundle.putInt("totalpontos", 0);
									mBundle.putInt("totalpontoslocal", 0);
									mBundle.putInt("perguntainicial", -1);
									intentgame.putExtras(mBundle);
									view.getContext().startActivity(intentgame);
								}
							})
							.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							})
							.show();
				}

            }
        });
    }



    /**
     * Inflates with the parent but attachToRoot false, so the parent's layout params apply while
     * RecyclerView attaches the view itself.
     */
    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.card_lista_jogos, viewGroup, false);
        return new GameViewHolder(view, context);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }


	/**
	 * Looks up the card's child views once per inflated layout, so binding does not repeat
	 * findViewById.
	 */
	public static class GameViewHolder extends RecyclerView.ViewHolder {
		protected ImageView backgroundView;
		protected TextView titleView;
		protected CardView cardView;
		protected TextView subtitleView;
		protected TextView percentView;
		protected ProgressBar progressBar;



		public GameViewHolder(View itemView, Context context) {
			super(itemView);
            backgroundView = itemView.findViewById(R.id.image_fundo);
            titleView = itemView.findViewById(R.id.string_titulo);
            cardView = itemView.findViewById(R.id.card_view);
            subtitleView = itemView.findViewById(R.id.string_subtitulo);
            percentView = itemView.findViewById(R.id.string_porcentagem);
			progressBar = itemView.findViewById(R.id.progressBarPorcentagem);

		}

	}

	//Função responsável por alimentar o cardview progressbar com o total máximo já apurado
	public double getProgressFraction(String ultima_pergunta) {
		// Requires a non-null code, since a switch on a null String throws NullPointerException;
		// onBindViewHolder checks this first. Code "00n" maps to n/16, e.g. "008" gives 0.5 and
		// "016" gives 1; any other string gives 0.
		Log.v("Entrei 7", ultima_pergunta+" ");
		double fraction = 0;
		switch (ultima_pergunta) {
			case "001":
				fraction = 0.0625;
				break;

            case "002":
                fraction = 0.125;
                break;

            case "003":
                fraction = 0.1875;
                break;

            case "004":
                fraction = 0.25;
                break;

            case "005":
                fraction = 0.3125;
                break;

			case "006":
				fraction = 0.375;
				break;

            case "007":
                fraction = 0.4375;
                break;

			case "008":
				fraction = 0.5;
				break;

			case "009":
				fraction = 0.5625;
				break;

			case "010":
				fraction = 0.625;
				break;

			case "011":
				fraction = 0.6875;
				break;

			case "012":
				fraction = 0.75;
				break;

            case "013":
                fraction = 0.8125;
                break;

            case "014":
                fraction = 0.875;
                break;

            case "015":
                fraction = 0.9375;
                break;

			case "016":
				fraction = 1;
				break;

            default:
                fraction = 0;
                break;
        }
		return fraction;
	}

	//Função responsável por devolver o índice da pergunta inicial a partir da última pergunta
	public int getQuestionIndex(String ultima_pergunta) {
		// Converts the same codes to a zero-based index, one less than the code's number: "001"
		// gives 0 and "016" gives 15. Anything else gives -1, the same value training mode passes
		// as perguntainicial.
		int index;
		switch (ultima_pergunta) {
			case "001":
				index = 0;
				break;
			case "002":
				index = 1;
				break;
			case "003":
				index = 2;
				break;
            case "004":
                index = 3;
                break;
            case "005":
                index = 4;
                break;
			case "006":
				index = 5;
				break;
            case "007":
				index = 6;
                break;
			case "008":
				index = 7;
				break;
			case "009":
				index = 8;
				break;
			case "010":
				index = 9;
				break;
			case "011":
				index = 10;
				break;
			case "012":
				index = 11;
				break;
			case "013":
				index = 12;
				break;
			case "014":
				index = 13;
				break;
			case "015":
				index = 14;
				break;
			case "016":
				index = 15;
				break;
			default:
				index = -1;
				break;
		}
		return index;
	}
}

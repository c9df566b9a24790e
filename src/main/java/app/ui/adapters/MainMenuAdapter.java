/*
 * Shows the main menu as a RecyclerView of CardItem cards, each with a background image loaded by
 * Picasso, an icon drawable and a title. Clicks are handled in the view holder, which maps the
 * clicked adapter position to a fixed screen: positions 0 through 9 each start one activity.
 * Positions 0 and 7 choose between a drawer or plain home activity from the escolheumenu
 * preference. Navigation therefore depends on the order of the list the caller supplies, not on
 * the CardItem content.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.squareup.picasso.Picasso;

import app.bible.ui.AppUtils;
import app.model.CardItem;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MainMenuViewHolder> {

    public Context context;
    /**
     * Filled from AppUtils.getBaseUrl in the constructor, so the empty default is replaced before
     * any bind.
     */
    String baseUrl = "";
    private List<CardItem> items;

    public MainMenuAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
        baseUrl=AppUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(MainMenuViewHolder PViewHolder, int i) {
        CardItem carditemselected = items.get(i);
        // The path is baseUrl + "/res/drawable/geral/" + image_fundo + ".jpg", so an image_fundo
        // of "x" ends in "/res/drawable/geral/x.jpg". degrade_brown shows while loading and if the
        // load fails. Calling into() on a recycled view replaces the earlier request for that
        // view.
        Picasso.get().load(baseUrl + "/res/drawable/geral/" + carditemselected.image_fundo+ ".jpg")
                .placeholder(R.drawable.degrade_brown)
                .error(R.drawable.degrade_brown)
                .into(PViewHolder.backgroundImage);
        // Icon and title come straight from the item with no fallback; a null drawable leaves the
        // icon empty.
        PViewHolder.iconImage.setImageDrawable(carditemselected.image_icon);
        PViewHolder.titleText.setText(carditemselected.string_titulo);
    }

    @Override
    public MainMenuViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                 int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.apostolica_card_main_layout, viewGroup, false);
        return new MainMenuViewHolder(view, context);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Static, so it cannot reach the adapter's fields; the context is passed in and captured by
     * the click listener instead.
     */
    public static class MainMenuViewHolder extends RecyclerView.ViewHolder {

        protected ImageView backgroundImage;
        protected ImageView iconImage;
        protected TextView titleText;

        public MainMenuViewHolder(View v, Context context) {
            super(v);
            backgroundImage = (ImageView) v.findViewById(R.id.image_fundo);
            iconImage = (ImageView) v.findViewById(R.id.image_icon);
            titleText = (TextView) v.findViewById(R.id.string_titulo);
            // The listener is attached once per holder rather than on each bind, so it reads
            // getAdapterPosition at click time to find the row now shown.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Click handling
                    Integer posicao_item = getAdapterPosition();
                    //Obtem as opções de vizualização da interface
                    Log.v("Cliquei 3 ", posicao_item + " - ");
                    // Options is read on every click, so a change to escolheumenu applies on the
                    // next tap. An unset value counts as 1.
                    SharedPreferences options = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
                    Intent pagina_seguinte;
                    //Qual menu foi escolhido
                    Integer escolheumenu = options.getInt("escolheumenu", 1);

                    // Position 0 goes home: an escolheumenu of 1 picks the drawer activity and any
                    // other value picks the plain one. RecyclerView.NO_POSITION (-1) and positions
                    // above 9 match no branch, so such a click does nothing.
                    if (posicao_item == 0) {
                        // SE MARCOU NO MENU DRAWER, acessa YourAppMainActivityDrawer SENÂO abre YourAppMainActivity
                        if (escolheumenu == 1) {
                            pagina_seguinte = new Intent(context, YourAppMainActivityDrawer.class);
                        } else {
                            pagina_seguinte = new Intent(context, YourAppMainActivity.class);
                        }
                        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                        // instance of the target in the task instead of stacking another copy on
                        // top.
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 1) {

                        // Positions 1 to 6, 8 and 9 each open one fixed activity with the same
                        // CLEAR_TOP flag and no extras.
                        pagina_seguinte = new Intent(context, IntroducaoAPOActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);

                    } else if (posicao_item == 2) {
                        pagina_seguinte = new Intent(context, IntroCapituloAPOMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 3) {
                        pagina_seguinte = new Intent(context, EstudosMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 4) {
                        pagina_seguinte = new Intent(context, DicionarioMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 5) {
                        pagina_seguinte = new Intent(context, OfertasMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 6) {

                        pagina_seguinte = new Intent(context, PersonagensMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 7) {
                        //Navega ao menu "Novo Plano desde apostolica"
                        if (escolheumenu == 1) {
                            // Position 7 picks the same home activity as position 0. It is the
                            // only branch that adds an extra: classw set to newplanoapo.
                            pagina_seguinte = new Intent(context, YourAppMainActivityDrawer.class);
                        } else {
                            pagina_seguinte = new Intent(context, YourAppMainActivity.class);
                        }
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Limpa a Pilha
                        pagina_seguinte.putExtra("classw", "newplanoapo");
                        context.startActivity(pagina_seguinte);

                    } else if (posicao_item == 8) {
                        pagina_seguinte = new Intent(context, OracaoAPOActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    } else if (posicao_item == 9) {
                        pagina_seguinte = new Intent(context, RPraiseMainActivity.class);
                        pagina_seguinte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(pagina_seguinte);
                    }

                }
            });
        }
    }
}

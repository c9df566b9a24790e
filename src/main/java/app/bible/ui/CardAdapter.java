/*
 * Binds CardItem entries into card_layout rows and loads each background with Picasso from a URL
 * built on AppUtils.getBaseUrl(). onBindViewHolder stores routing data in view tags: the target on
 * the title and an image name on the description. The click listener set up in each holder reads
 * those tags back when the card is tapped. "default" opens one of two main activities, chosen by a
 * preference; a target containing "apo_" opens PlanosApoActivityAnimation; any other target opens
 * ReflexaoTextoActivityAnimation. The last two use a shared-element transition.
 */
package app.bible.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
    private List<CardItem> items;
    public Context context;
    /**
     * Read once in the constructor, so a base URL that changes later is not picked up by this
     * adapter.
     */
    String baseUrl    = "";

    public CardAdapter(List<CardItem> items, Context context) {
 	   	this.items = items;
 	   	this.context = context;
		baseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_layout, parent, false);

        // The holder gets the adapter's context, not the parent's. The click handler casts it to
        // Activity for the transition, so it must be an Activity for non-default cards.
        return new CardViewHolder( view, context);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {

        CardItem item = items.get(position);
        holder.gradientImage.setImageDrawable(item.gradientDrawable);
        holder.iconImage.setImageDrawable(item.iconDrawable);
        holder.titleView.setText(item.title);
        // The click listener reads this tag when the card is tapped to decide which screen to
        // open.
        holder.titleView.setTag(item.target);
        holder.descriptionView.setText(item.description);
        // By default the description tag is imageName; for "apo_" targets it is replaced just
        // below by apoImageName. Either value is forwarded as the i0 extra.
        holder.descriptionView.setTag(item.imageName);
        // The two branches build different URLs: "apo_" items use base + "/res/drawable/planos/" +
        // apoImageName + ".jpg", and the others use base + "drawable/" + imageName + ".jpg". For
        // example, a base "B" and imageName "x" give "Bdrawable/x.jpg".
        if (item.target.contains("apo_")) {
            holder.descriptionView.setTag(item.apoImageName);
            // The placeholder and the error image are the same drawable, so a failed load looks
            // the same as one still in progress.
            Picasso.get()
                    .load(baseUrl + "/res/drawable/planos/" + item.apoImageName + ".jpg")
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(holder.backgroundImage);
        } else {
            Picasso.get()
                    .load(baseUrl + "drawable/" + item.imageName + ".jpg")
                    .placeholder(R.drawable.degrade_bgrey)
                    .error(R.drawable.degrade_bgrey)
                    .into(holder.backgroundImage);
        }
    }




    /**
     * The incoming items are copied into a new list, so later changes to the caller's list do not
     * reach the adapter until setItems is called again; the whole list is then redrawn.
     */
    public void setItems(List<CardItem> movies) {
        items = new ArrayList<>();
        items.addAll(movies);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {


        protected ImageView backgroundImage;
        protected ImageView gradientImage;
        protected ImageView iconImage;
        protected TextView titleView;
        protected TextView descriptionView;

        
        public CardViewHolder(View v, final Context context) {
            super(v);
            backgroundImage = v.findViewById(R.id.image_fundo);
            gradientImage = v.findViewById(R.id.image_degrade);
            iconImage = v.findViewById(R.id.image_icon);
            titleView = v.findViewById(R.id.string_titulo);
            descriptionView = v.findViewById(R.id.string_descricao);
                 
            // The listener is attached once per holder but reads the tags when the click happens,
            // so it always acts on the item currently bound to this holder.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Cliquei 3 " , getAdapterPosition() + " - " );
                    // The exact "default" match is tested first, so such a card never reaches the
                    // "apo_" check below.
                    if ( titleView.getTag().toString().contentEquals("default"))
                    {
                        // "escolheumenu" defaults to 1, so a missing preference or the value 1
                        // opens the drawer variant; any other value keeps YourAppMainActivity.
                        Integer droper = context.getSharedPreferences("Options",
                                Context.MODE_PRIVATE).getInt("escolheumenu", 1 );
                        Intent i = new Intent(context, YourAppMainActivity.class);
                        if ( droper == 1 )
                        {
                            i = new Intent(context, YourAppMainActivityDrawer.class);
                        }
                        // If the main activity is already in the back stack, the activities above
                        // it are finished instead of a new copy being stacked.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        i.putExtra("classw", "plano");
                        context.startActivity(i);
                    }
                    else
                    if ( titleView.getTag().toString().contains("apo_"))
                    {
                        Intent i = new Intent(context, PlanosApoActivityAnimation.class);
                        // The card_view inside the tapped row is the shared element; its
                        // transition name "imagemprincipal" has to match the one used in the
                        // opened activity.
                        View imageView = v.findViewById(R.id.card_view);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(
                                        (Activity) context,
                                        imageView,
                                        "imagemprincipal"
                                );

                        // The same three extras are sent to both destinations: f0 carries the
                        // target tag, g0 the title text and i0 the image name from the description
                        // tag.
                        i.putExtra(ReflexaoTextoActivityAnimation.f0, titleView.getTag().toString());
                        i.putExtra(ReflexaoTextoActivityAnimation.g0, titleView.getText());
                        i.putExtra(ReflexaoTextoActivityAnimation.i0, descriptionView.getTag().toString());
                        ContextCompat.startActivity((Activity) context, i, options.toBundle());

                    }
                    else
                    try {
                        // Any exception in this branch, such as the Activity cast failing, is
                        // swallowed, and the tap then does nothing.
                        Intent i = new Intent(context, ReflexaoTextoActivityAnimation.class);
                        View imageView = v.findViewById(R.id.card_view);
                        ActivityOptionsCompat options = ActivityOptionsCompat
                                .makeSceneTransitionAnimation(
                                        (Activity) context,
                                        imageView,
                                        "imagemprincipal"
                                );

                        i.putExtra(ReflexaoTextoActivityAnimation.f0, titleView.getTag().toString());
                        i.putExtra(ReflexaoTextoActivityAnimation.g0, titleView.getText());
                        i.putExtra(ReflexaoTextoActivityAnimation.i0, descriptionView.getTag().toString());
                        ContextCompat.startActivity((Activity) context, i, options.toBundle());
                    } catch (Exception e) {
            }
                }
            });

        }
    }



}

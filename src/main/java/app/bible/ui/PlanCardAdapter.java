/*
 * Binds each CardItem into a plan card with an image, a title, a percentage text and a progress
 * bar, and opens a plan screen when the card is tapped. At bind time it stores the values the
 * click needs in view tags: the target on the title, the image name on the image, the description
 * on the description text and the plan index on the progress bar. The click listener is set once
 * in the holder's constructor and reads those tags, so it acts on the item last bound to that
 * holder. The target picks the screen, and the tags become intent extras.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos.PlanosApoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlanCardAdapter extends RecyclerView.Adapter<PlanCardAdapter.PlanCardHolder> {
    String imageBaseUrl = "";
    private List<CardItem> items;
    public Context context;

    public PlanCardAdapter(List<CardItem>items, Context context) {
        this.items = items;
        this.context = context;
        imageBaseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(PlanCardHolder holder, int position) {
        CardItem item = items.get(position);
        // Same URL scheme as the category cards: base URL, "/drawable/", imageName and ".jpg",
        // with degrade_bgrey as the placeholder and error image.
        Picasso.get().load(imageBaseUrl+"/drawable/"+item.imageName+".jpg").placeholder(R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey).into(holder.imageView);
        holder.titleView.setText(item.title);
        holder.titleView.setTag(item.target);

        // The imageName tag is sent on as ARG_COR, a string as the plan screens read it.
        holder.imageView.setTag(item.imageName);
        // sortOrder drives both the label and the bar, so a value of 40 shows "40%" and calls
        // setProgress(40).
        holder.descriptionView.setText(item.sortOrder+"%");
        // The description is not shown on this card; it is kept in the tag and becomes
        // ARG_DESCRICAO.
        holder.descriptionView.setTag(item.description);
        holder.progressBar.setProgress(item.sortOrder);
        // planIndex is read back with toString and sent as ARG_PERCENTAGE for internet plans.
        holder.progressBar.setTag(item.planIndex);
    }

    @Override
    public PlanCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardnewplanomy_layout, parent, false);
        PlanCardHolder p = new PlanCardHolder(view, context);
        return p;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PlanCardHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView descriptionView;
        protected ProgressBar progressBar;

        public PlanCardHolder(View itemView, final Context context) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_fundo);
            titleView = itemView.findViewById(R.id.string_titulo);
            descriptionView = itemView.findViewById(R.id.string_descricao);
            progressBar = itemView.findViewById(R.id.progressBar);

            // Set once per holder instead of once per bind; every value it uses comes from the
            // tags and text of the current binding.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Cliquei 3 ", getAdapterPosition() + " - " );
                    // The title's tag holds the plan target and picks the screen to open
                    if (titleView.getTag().toString().contentEquals("default"))
                    {

                        // An exact "default" target reopens PlanoDefault with CLEAR_TOP, which
                        // closes the activities above an existing PlanoDefault in the task instead
                        // of stacking a new copy.
                        Intent intent = new Intent(context, PlanoDefault.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    } else if (  titleView.getTag().toString().contains("apo_") ) {

                        // Checked before the internet test, so a target containing both "apo_" and
                        // "internet_" opens PlanosApoActivityAnimation.
                        Intent intent = new Intent(context, PlanosApoActivityAnimation.class);
                        View sharedView = v.findViewById(R.id.card_view);
                        // This branch casts the adapter's context to Activity, so the adapter must
                        // be built with an Activity for these cards to open.
                        Activity activity = (Activity) context;
                        // card_view is shared under the name "imagemprincipal"; the opened screen
                        // needs a view with the same transition name for the image to animate
                        // across.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "imagemprincipal");
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR, imageView.getTag().toString() );

                        ContextCompat.startActivity(activity, intent,
                                options.toBundle());
                    }  else {

                        // Every target other than "default" and "apo_" lands here. "internet_"
                        // anywhere in it chooses BoasVindasAnimation; anything else chooses
                        // ReflexaoTextoActivityAnimation.
                        boolean internet_plano = titleView.getTag().toString().contains("internet_");
                        // Any exception while building or starting either intent is caught and
                        // dropped, so the tap then does nothing.
                        try {
                            if (internet_plano) {
                                Intent intent = new Intent(context, BoasVindasAnimation.class);
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                                // Only this branch sends the description and the plan index, read
                                // from the tags stored in onBindViewHolder.
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_DESCRICAO, descriptionView.getTag().toString() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR, imageView.getTag().toString() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PERCENTAGE, progressBar.getTag().toString() );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // addFlags keeps the flags already set, so after this line both
                                // FLAG_ACTIVITY_NO_ANIMATION and FLAG_ACTIVITY_NEW_TASK are set.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class);

                                // Here image_fundo_rel is the shared element instead of card_view,
                                // under the same transition name.
                                View sharedView = v.findViewById(R.id.image_fundo_rel);
                                Activity activity = (Activity) context;
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "imagemprincipal");
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR, imageView.getTag().toString() );
                                ContextCompat.startActivity(activity, intent,
                                        options.toBundle());

                            }
                        } catch (Exception e){
                        }

                    }

                }
            });
        }
    }
}

/*
 * Shows a list of CardItem as plan cards with an image, a title and a description, and opens a
 * plan screen on tap using the same target tests as the progress cards: "default", then "apo_",
 * then "internet_". The tags sit on different views here. The image holds the plan index, the
 * title holds the target, and the description holds the image name, so ARG_COR and ARG_PERCENTAGE
 * are read from other views than in the progress version. For internet and plain plans it starts
 * the screen with no animation, then switches off the pending transition on the hosting main
 * activity and calls setProgressVisible(true) on it.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.plano.PlanoDefault;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlanCardSimpleAdapter extends RecyclerView.Adapter<PlanCardSimpleAdapter.PlanCardSimpleHolder> {
    String imageBaseUrl = "";
    private List<CardItem> items;
    public Context context;

    public PlanCardSimpleAdapter(List<CardItem>items, Context context) {
        this.items = items;
        this.context = context;
        imageBaseUrl = AppUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(PlanCardSimpleHolder holder, int position) {
        CardItem item = items.get(position);

        // Same image URL as the other cards: base URL, "/drawable/", imageName and ".jpg".
        Picasso.get().load(imageBaseUrl+"/drawable/"+item.imageName+".jpg").placeholder(R.drawable.degrade_bgrey).error(R.drawable.degrade_bgrey).into(holder.imageView);
        // The plan index is kept on the image, where the internet branch reads it back as
        // ARG_PERCENTAGE.
        holder.imageView.setTag(item.planIndex);
        holder.titleView.setText(item.title);
        holder.titleView.setTag(item.target);
        // The description text is visible here, and the internet branch sends that text, not a
        // tag, as ARG_DESCRICAO.
        holder.descriptionView.setText(item.description);
        // The image name is kept on the description view and sent as ARG_COR in every branch
        // except "default".
        holder.descriptionView.setTag(item.imageName);
    }

    @Override
    public PlanCardSimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardnewplano_layout, parent, false);
        PlanCardSimpleHolder p = new PlanCardSimpleHolder(view, context);
        return p;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PlanCardSimpleHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView titleView;
        protected TextView descriptionView;

        public PlanCardSimpleHolder(View itemView, final Context context) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_fundo);
            titleView = itemView.findViewById(R.id.string_titulo);
            descriptionView = itemView.findViewById(R.id.string_descricao);

            // Registered once per holder; it reads only the tags and text of the current binding,
            // so a recycled holder opens the item it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("Cliquei 3 ", getAdapterPosition() + " - " );
                    if (titleView.getTag().toString().contentEquals("default"))
                    {

                        // An exact "default" target goes to PlanoDefault with CLEAR_TOP, which
                        // clears the activities above an existing PlanoDefault instead of adding a
                        // new one.
                        Intent intent = new Intent(context, PlanoDefault.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    } else if (  titleView.getTag().toString().contains("apo_") ) {

                        // Tested before "internet_", so a target with both substrings opens
                        // PlanosApoActivityAnimation; this is the only branch in this adapter with
                        // a shared-element transition.
                        Intent intent = new Intent(context, PlanosApoActivityAnimation.class);
                        View sharedView = v.findViewById(R.id.card_view);
                        // The adapter's context must be an Activity for this branch to open a
                        // screen.
                        Activity activity = (Activity) context;
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "imagemprincipal");
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                        intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR,  descriptionView.getTag().toString() );

                        ContextCompat.startActivity(activity, intent,
                                options.toBundle());
                    }  else {

                        // Any exception in the two branches below is caught and ignored, so a
                        // failed cast or start leaves the tap without effect.
                        boolean internet_plano =  titleView.getTag().toString().contains("internet_");
                        try {
                            if (internet_plano) {
                                Intent intent = new Intent(context, BoasVindasAnimation.class);
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_DESCRICAO, descriptionView.getText() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR,  descriptionView.getTag().toString() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PERCENTAGE, imageView.getTag().toString() );
                                // Both FLAG_ACTIVITY_NO_ANIMATION and FLAG_ACTIVITY_NEW_TASK
                                // are set below.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even from a
                                // context that is not an Activity.
                                context.startActivity(intent);

                                // The drawer host is tested first because its local class name
                                // also contains "YourAppMainActivity". In the reverse order the
                                // drawer activity would reach the YourAppMainActivity cast.
                                // overridePendingTransition(0, 0) right after startActivity turns
                                // off the transition animation for this launch.
                                if( ((Activity) context).getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                                    ((YourAppMainActivityDrawer) context).overridePendingTransition(0, 0);
                                    ((YourAppMainActivityDrawer) context).setProgressVisible(true);
                                } else if( ((Activity) context).getLocalClassName().contains("YourAppMainActivity")) {
                                    ((YourAppMainActivity) context).overridePendingTransition(0, 0);
                                    ((YourAppMainActivity) context).setProgressVisible(true);
                                }

                            } else {
                                // Plain plans open ReflexaoTextoActivityAnimation with only the
                                // plan, the title and the image name, and with no shared element.
                                Intent intent = new Intent(context, ReflexaoTextoActivityAnimation.class);

                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_PLAN, titleView.getTag().toString());
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_TEMA, titleView.getText() );
                                intent.putExtra(ReflexaoTextoActivityAnimation.ARG_COR,  descriptionView.getTag().toString() );
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                context.startActivity(intent);
                                // Same host handling as the internet branch: no transition
                                // animation and setProgressVisible(true) on whichever main
                                // activity launched it. Any other host gets neither.
                                if( ((Activity) context).getLocalClassName().contains("homedrawer.YourAppMainActivityDrawer")) {
                                    ((YourAppMainActivityDrawer) context).overridePendingTransition(0, 0);
                                    ((YourAppMainActivityDrawer) context).setProgressVisible(true);
                                } else if( ((Activity) context).getLocalClassName().contains("YourAppMainActivity")) {
                                    ((YourAppMainActivity) context).overridePendingTransition(0, 0);
                                    ((YourAppMainActivity) context).setProgressVisible(true);
                                }
                            }
                        } catch (Exception e){
                        }

                    }

                }
            });
        }
    }
}

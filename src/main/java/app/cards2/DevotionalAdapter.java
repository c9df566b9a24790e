/*
 * Shows a list of devotional cards and routes a tap on each card to a screen or to a playlist,
 * based on the card's type. onBindViewHolder sets each card's text, starts an asynchronous
 * background image load, and stores the item's tipo and caption as view tags. onCardClick reads
 * those tags back from the tapped view to choose the target. A "talmidim" card opens its screen
 * only for a signed-in Firebase user and otherwise starts the FirebaseUI sign-in flow. That path
 * casts context to Activity, so the adapter must be built with an Activity.
 */
package app.cards2;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import app.bible.model.CardItem2;

import app.bible.ui.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevotionalAdapter extends RecyclerView.Adapter<DevotionalAdapter.DevotionalViewHolder> {

    /**
     * Read once from the "modo" preference in the constructor and used only to theme the sign-in
     * screen, so a later change to the preference does not reach an adapter that already exists.
     */
    int mode = 0;
    String baseUrl = "";
    /**
     * Held by reference, not copied, so a caller that changes this list must notify the adapter
     * for the change to show.
     */
    private List<CardItem2> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    public Context context;

    public static class DevotionalViewHolder extends RecyclerView.ViewHolder {
        protected ImageView backgroundImage;
        protected ImageView gradientImage;
        protected TextView titleText;
        protected TextView subtitleText;
        protected CardView cardView;
        protected AppCompatImageView iconImage;

        /**
         * Looks each child view up once, so binding does not search the layout again for every
         * row.
         */
        public DevotionalViewHolder(View v, Context ctx) {
            super(v);
            backgroundImage = (ImageView) v.findViewById(R.id.image_fundo);
            gradientImage = (ImageView) v.findViewById(R.id.image_degrade);
            titleText = (TextView) v.findViewById(R.id.string_titulo);
            subtitleText = (TextView) v.findViewById(R.id.substring_titulo);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // Uses an id from the progress bar library's R class, so the inflated layout must hold
            // a view with that id or this field stays null.
            iconImage = (AppCompatImageView) v.findViewById(me.zhanghai.android.materialprogressbar.R.id.icon);
        }
    }

    public DevotionalAdapter(List<CardItem2> items, Context ctx) {
        this.items = items;
        this.context = ctx;
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        baseUrl = AppUtils.getBaseUrl();
    }

    private List<String> createEmptyList() {
        List<String> emptyList = new ArrayList<>();
        return emptyList;
    }

    /**
     * Offers two providers to the sign-in flow: Google with an empty scope list, and email, which
     * asks for a name and allows new accounts.
     */
    private List<com.firebase.ui.auth.AuthUI.IdpConfig> buildCategories() {
        List<com.firebase.ui.auth.AuthUI.IdpConfig> selectedCats = new ArrayList<>();
        selectedCats.add(new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().setScopes(
                createEmptyList()).build());
        selectedCats.add(new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());

        return selectedCats;
    }

    /**
     * Calls toString on both tags, so a card bound with a null tipo or caption throws here.
     * Matching with contentEquals is exact and case-sensitive.
     */
    private void onCardClick(final View view) {
        // for tag
        final String tag = view.getTag(R.string.app_name).toString();
        final String channel = view.getTag(R.string.google_maps_key).toString();
        if (tag.contentEquals("talmidim")) {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser aEntrou = mAuth.getCurrentUser();

            if (aEntrou != null) {
                String id = aEntrou.getUid();
                // Writes the string "true", not a boolean, under users/<uid>/planos/talmidim.
                // updateChildren takes the key as a path relative to this node.
                DatabaseReference mTalmidimRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(id);
                Map<String, Object> userUpdates = new HashMap<String, Object>();
                userUpdates.put("/planos/talmidim", "true");
                mTalmidimRef.updateChildren(userUpdates);

                // Starts the screen at once, without waiting for the database write to finish.
                Intent intent = new Intent(context, TalmidimActivityAnimation.class);
                context.startActivity(intent);
            } else {
                // Request code 201 comes back to the host Activity's onActivityResult.
                launchSignIn(201, 1);
            }
        } else if (tag.contentEquals("lumo")) {
            Intent intent = new Intent(context, ProfetizandoMainActivity.class);
            intent.putExtra("tipo", tag);
            context.startActivity(intent);
        } else if (tag.contentEquals("devocional")) {
            Intent intent = new Intent(context, VerseDayActivity.class);
            context.startActivity(intent);
        } else {
            // Any other tipo is treated as a playlist: the caption becomes the list id and the
            // tipo becomes the title passed to openLink.
            openPlaylist(channel, tag);
        }
    }

    private void openPlaylist(String aChannel, String aTitle) {
        // The caption is appended unencoded as the value of the list query parameter.
        String uri = "https://www.youtube.com/playlist?list=" + aChannel;
        AppUtils.openLink(context, uri, aTitle);
    }

    protected void launchSignIn(int RC_SIGN_IN, int aAlterated) {
        // Construct a basic sign in request
        Intent signInRequest = com.firebase.ui.auth.AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setTheme(AppUtils.themeForMode(mode, false))
                .setLogo(R.mipmap.ic_launcher)
                .setAvailableProviders(buildCategories())
                .setTosUrl(AppUtils.getTermsUrl())
                .setPrivacyPolicyUrl(AppUtils.getPrivacyUrl())
                .setIsSmartLockEnabled(true, true)
                .build();

        ((Activity) context).startActivityForResult(signInRequest, RC_SIGN_IN);
    }

    /**
     * Both text views are set back to visible on every bind because a holder can be recycled from
     * another position.
     */
    @Override
    public void onBindViewHolder(final DevotionalViewHolder pl, int pos) {
        final CardItem2 item = items.get(pos);
        pl.titleText.setText(item.comment);
        pl.subtitleText.setText(item.link);
        pl.titleText.setVisibility(View.VISIBLE);
        pl.subtitleText.setVisibility(View.VISIBLE);
        // Picasso loads the image asynchronously. The load finishes after this method returns.
        aplicarBg(pl, item);

        // for tag
        pl.cardView.setTag(R.string.app_name, item.tipo);
        pl.cardView.setTag(R.string.google_maps_key, item.caption);
        pl.cardView.setTag(R.string.action_settings, item.link);
        // The listener is set again on every bind, and onCardClick reads the tags of the tapped
        // view, so a recycled card routes by its current item.
        pl.cardView.setOnClickListener(view -> onCardClick(view));

    }

    private void aplicarBg(DevotionalViewHolder aPl, final CardItem2 aItem) {
        // The background path is built from the type. For example, a tipo of "lumo" loads
        // <baseUrl>/devocionais/lumo.jpg.
        Picasso.get().load(baseUrl + "/devocionais/" + aItem.tipo + ".jpg").into(aPl.backgroundImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    @Override
    public DevotionalViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(vg.getContext())
                .inflate(R.layout.layout_card_devocionalnew, vg, false);
        return new DevotionalViewHolder(v, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}

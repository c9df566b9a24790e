/*
 * Shows a list of plan cards, gives some card types an icon, and opens a destination that depends
 * on the card's type when the card is tapped. onBindViewHolder writes the item's caption into both
 * text views and then shows only one of them, picks an icon, and loads a background image with
 * Picasso. It stores tipo and caption as view tags, and the click listener routes by reading those
 * tags from the tapped view. A "talmidim" card needs a signed-in Firebase user, and sign-in is
 * started through context cast to Activity. Other types can depend on the "escolheumenu"
 * preference or the device language. Any unmatched type opens a playlist.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.CompartilharMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MemorizarMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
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
import java.util.Locale;
import java.util.Map;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

    /**
     * Read from "modo" at construction and used only for the sign-in theme.
     */
    int mode = 0;
    String baseUrl = "";
    /**
     * Kept by reference and read directly by binding and getItemCount.
     */
    private List<CardItem2> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private BackupManager backupManager;

    public Context context;

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        protected ImageView backgroundImage;
        protected ImageView gradientImage;
        protected TextView titleText;
        protected TextView subtitleText;
        protected CardView cardView;
        protected AppCompatImageView iconImage;

        /**
         * Looks up the card's child views once per holder.
         */
        public PlanViewHolder(View v, Context ctx) {
            super(v);
            backgroundImage = (ImageView) v.findViewById(R.id.image_fundo);
            gradientImage = (ImageView) v.findViewById(R.id.image_degrade);
            titleText = (TextView) v.findViewById(R.id.string_titulo);
            subtitleText = (TextView) v.findViewById(R.id.substring_titulo);
            cardView = (CardView) v.findViewById(R.id.card_view);
            // Uses an id from the progress bar library's R class. Binding calls methods on
            // iconImage, so the layout must contain this view.
            iconImage = (AppCompatImageView) v.findViewById(me.zhanghai.android.materialprogressbar.R.id.icon);
        }
    }

    public PlanAdapter(List<CardItem2> items, Context ctx) {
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
     * Offers Google (with no extra scopes) and email sign-in. Email sign-in requires a name and
     * allows new accounts.
     */
    private List<com.firebase.ui.auth.AuthUI.IdpConfig> buildCategories() {
        List<com.firebase.ui.auth.AuthUI.IdpConfig> selectedCats = new ArrayList<>();
        selectedCats.add(new com.firebase.ui.auth.AuthUI.IdpConfig.GoogleBuilder().setScopes(
                createEmptyList()).build());
        selectedCats.add(new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().setRequireName(true).setAllowNewAccounts(true).build());

        return selectedCats;
    }

    /**
     * The caption is appended as the list query value, and the tipo is passed to openLink as the
     * title.
     */
    private void openPlaylist(String aChannel, String aTitle) {
        String uri = "https://www.youtube.com/playlist?list=" + aChannel;
        AppUtils.openLink(context, uri, aTitle);
    }

    /**
     * Uses startActivityForResult on context, so the adapter must be built with an Activity. The
     * result comes back to that Activity with the given request code.
     */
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

    @Override
    public void onBindViewHolder(final PlanViewHolder pl, int pos) {
        final CardItem2 item = items.get(pos);
        // Both views get the same caption, so the branch below only decides which view shows it.
        pl.titleText.setText(item.caption);
        pl.subtitleText.setText(item.caption);
        // "conhecer", "compartilhar" and "memorizar" show the caption in the subtitle view. Every
        // other type shows it in the title view.
        if (item.tipo.contentEquals("conhecer") || item.tipo.contentEquals("compartilhar") || item.tipo.contentEquals("memorizar")) {
            pl.titleText.setVisibility(View.GONE);
            pl.subtitleText.setVisibility(View.VISIBLE);
        } else {
            pl.titleText.setVisibility(View.VISIBLE);
            pl.subtitleText.setVisibility(View.GONE);
        }
        aplicarBg(pl, item);
        // The icon is hidden first because a recycled holder may still show the icon from its
        // previous type. Only the three matching types below show it again.
        pl.iconImage.setVisibility(View.GONE);
        if (item.tipo.contentEquals("conhecer")) {
            pl.iconImage.setImageResource(R.drawable.ic_chrome_reader_mode_black_24dp);
            pl.iconImage.setVisibility(View.VISIBLE);
        }
        if (item.tipo.contentEquals("compartilhar")) {
            pl.iconImage.setImageResource(R.drawable.ic_share_black_48dp);
            pl.iconImage.setVisibility(View.VISIBLE);
        }
        if (item.tipo.contentEquals("memorizar")) {
            pl.iconImage.setImageResource(R.drawable.ic_icone_lampada);
            pl.iconImage.setVisibility(View.VISIBLE);
        }

        // for tag
        pl.cardView.setTag(R.string.app_name, item.tipo);
        pl.cardView.setTag(R.string.google_maps_key, item.caption);
        pl.cardView.setTag(R.string.action_settings, item.link);
        // The listener reads the tags from the tapped view rather than capturing the item. Both
        // tags go through toString, so a null tipo or caption throws.
        pl.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // for tag
                final String tag = view.getTag(R.string.app_name).toString();
                final String channel = view.getTag(R.string.google_maps_key).toString();
                if (tag.contentEquals("talmidim")) {
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    FirebaseUser aEntrou = mAuth.getCurrentUser();

                    if (aEntrou != null) {
                        String id = aEntrou.getUid();
                        // Sets users/<uid>/planos/talmidim to the string "true" and opens the
                        // screen without waiting for the write to finish.
                        DatabaseReference mTalmidimRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child("users").child(id);
                        Map<String, Object> userUpdates = new HashMap<String, Object>();
                        userUpdates.put("/planos/talmidim", "true");
                        mTalmidimRef.updateChildren(userUpdates);

                        Intent intent = new Intent(context, TalmidimActivityAnimation.class);
                        context.startActivity(intent);
                    } else {
                        // The user must already be signed in for the card to open its screen.
                        // Otherwise the Activity receives request code 201.
                        launchSignIn(201, 1);
                    }
                } else if (tag.contentEquals("lumo")){
                    Intent intent = new Intent(context, ProfetizandoMainActivity.class);
                    intent.putExtra("tipo", tag);
                    context.startActivity(intent);
                } else if (tag.contentEquals("conhecer")) {
                    // Defaults to 1 when the preference is unset, so the drawer variant opens. Any
                    // other stored value opens YourAppMainActivity.
                    Integer nummenu=prefs.getInt("escolheumenu", 1);
                    Intent intent = new Intent(context, YourAppMainActivity.class);
                    if ( nummenu.intValue()== 1)
                        intent = new Intent(context, YourAppMainActivityDrawer.class);
                    // Both variants get "classw" = "newplano".
                    intent.putExtra("classw", "newplano");
                    context.startActivity(intent);
                } else if (tag.contentEquals("memorizar")) {
                    Intent intent = new Intent(context, MemorizarMainActivity.class);
                    context.startActivity(intent);
                } else if  (tag.contentEquals("compartilhar")) {
                    // siteEn becomes true when the default language code does not contain "pt".
                    // For example, "en" opens ShareImageActivity and "pt" opens
                    // CompartilharMainActivity. If an exception is thrown, siteEn stays false and
                    // the second screen opens.
                    boolean siteEn = false;
                    try {
                        if (Locale.getDefault().getLanguage() != null) {
                            if (!Locale.getDefault().getLanguage().contains("pt")) {
                                siteEn = true;
                            }
                        }
                    } catch (Exception ex) {
                    }
                    if (siteEn) {
                        Intent intent = new Intent(context, ShareImageActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CompartilharMainActivity.class);
                        context.startActivity(intent);
                    }
                } else if (tag.contentEquals("devocional")) {
                    Intent intent = new Intent(context, VerseDayActivity.class);
                    context.startActivity(intent);
                } else {
                    // Any type not matched above is treated as a playlist id held in the caption.
                    openPlaylist(channel, tag);
                }

            }
        });
    }

    private void aplicarBg(PlanViewHolder aPl, final CardItem2 aItem) {
        // For example, a tipo of "memorizar" loads <baseUrl>/res/drawable/planos/memorizar.jpg.
        // The empty callbacks mean that success and failure are both ignored.
        Picasso.get().load(baseUrl + "/res/drawable/planos/" + aItem.tipo + ".jpg").into(aPl.backgroundImage, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception ex) {

            }
        });
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup vg, int i) {
        // Inflates a different layout from the devotional adapter. attachToRoot is false because
        // RecyclerView attaches the row.
        View v = LayoutInflater.from(vg.getContext())
                .inflate(R.layout.layout_card_devocional, vg, false);
        return new PlanViewHolder(v, context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}

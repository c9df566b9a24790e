/*
 * Binds a list of VerseView items to RecyclerView cards, choosing one of six card layouts for each
 * item from its flags and wiring each card's taps to external links, notes, ads or chapter-read
 * tracking. getItemViewType turns the flags into a layout code, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it in from the same flags. Taps, long presses and
 * touches on a whole card go through the static OnVerseClickListener, while buttons inside a card
 * get their own lambdas. Reading options and read-chapter state live in the "Options"
 * SharedPreferences, which the adapter both reads and writes.
 */
package app.verse.adapter;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.CheckViewActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes.AnotacoesNew;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.IntroducaoMsgActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.bible.model.VerseView;

import app.bible.ui.AppUtils;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class   VerseAdapter extends RecyclerView.Adapter<VerseAdapter.VerseViewHolder> {
    private final Executor  executor = Executors. newSingleThreadExecutor();

    private java.util.List<app.bible.model.VerseView> verses;
    public Context context;
    /**
     * Static, so it is shared by every VerseAdapter instance: the last call to
     * setOnVerseClickListener on any adapter replaces it for all of them, and it must be set
     * before the first tap, since the holder calls it without a null check.
     */
    private static VerseAdapter.OnVerseClickListener listener;
    private Integer bottomPadding;
    /**
     * One editor is kept for the adapter's lifetime and reused by every toggleChapterRead call,
     * with commit called after each batch of puts.
     */
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private  BackupManager backupManager;



    /**
     * The context must be an Activity for openNotes, which casts it. The bottom padding is read
     * from "espac" (default 5) only here, so a later change to that preference shows up only in a
     * newly built adapter.
     */
    public VerseAdapter(List<VerseView> verses, Context context) {
        this.verses = verses;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        bottomPadding = prefs.getInt("espac", 5);
    }

    /**
     * Receives the adapter position from getAdapterPosition, which is RecyclerView.NO_POSITION
     * (-1) if the holder is no longer bound to an item.
     */
    public interface OnVerseClickListener {
        void onItemClick(int position, View v );
        void onItemTouch(int position, View v , MotionEvent ev);
        void onItemLongClick(int position, View v);
    }

    /**
     * A listener that only wants to know which verse was tapped.
     */
    public interface VerseListener extends OnVerseClickListener {
        /**
         * Called with the tapped position by the default onItemClick below; the touch and
         * long-click callbacks default to doing nothing, so an implementor only has to supply this
         * one method.
         */
        void onVerseClicked(int position);

        @Override
        default void onItemClick(int position, View v) {
            onVerseClicked(position);
        }

        @Override
        default void onItemTouch(int position, View v, MotionEvent ev) {
        }

        @Override
        default void onItemLongClick(int position, View v) {
        }
    }


    /**
     * Holds every view any of the six card layouts might contain; findViewById returns null for
     * ids missing from the inflated layout, so only the fields that the current item's branch in
     * onBindViewHolder uses can be relied on.
     */
    public class VerseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        public TextView verseText;
        public TextView titleText;
        public LinearLayout verseLayout;
        public LinearLayout apostolicaLayout;
        public CardView cardView;
        public ImageView editImage;

        public Button inviteButton;
        public View audioBar;
        public com.google.android.gms.ads.AdView adView;


        /**
         * Registers this holder as the click, long-click and touch handler for the whole card, so
         * those events reach the shared listener with the holder's current position.
         */
        public VerseViewHolder(View itemView, Context context) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
            verseText = (TextView) itemView.findViewById(R.id.mainnewverse);
            titleText = (TextView) itemView.findViewById(R.id.mainnewtitulo);
            verseLayout = (LinearLayout) itemView.findViewById(R.id.mainnewlinear);
            apostolicaLayout = (LinearLayout) itemView.findViewById(R.id.apostolicalinear);
            editImage = (ImageView) itemView.findViewById(R.id.imageEdit);
            inviteButton = (Button) itemView.findViewById(R.id.btnappinvite);
            cardView = (CardView) itemView.findViewById(R.id.mainnewcard);
            audioBar = itemView.findViewById(R.id.audioBar);
            adView = (AdView) itemView.findViewById(R.id.cardad);



        }

        @Override
        public void onClick(View view) {


            listener.onItemClick(getAdapterPosition(), view);


        }

        @Override
        public boolean onLongClick(View view) {

            listener.onItemLongClick(getAdapterPosition(), view);
            // Returning false leaves the long press unconsumed, so other handling on the view
            // still runs after the listener is told.
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            listener.onItemTouch(getAdapterPosition(), view, event);
            // Returning false lets the view go on with its normal touch handling, which is what
            // still detects the click and long press that onClick and onLongClick forward.
            return false;
        }
    }


    @Override
    public VerseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {

            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew, parent, false);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew_copy, parent, false);
                break;

            case 3:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew_read, parent, false);
                break;

            case 4:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew_nvt, parent, false);
                break;

            case 5:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew_ad_medium, parent, false);
                break;

            case 6:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew_copyaudio, parent, false);
                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_mainnew, parent, false);
                break;

        }


        return new VerseViewHolder(v, context);
    }

    public void setOnVerseClickListener(VerseAdapter.OnVerseClickListener l) {
        listener = l; }


    @Override
    public int getItemCount() {
        return verses.size();
    }

    @Override
    public int getItemViewType(int position) {
        int newItemType = 0;
        if (verses.get(position).copyright) {
            newItemType = 2;
        } else if (verses.get(position).audiocopy) {
            newItemType = 6;
        } else if (verses.get(position).read) {
            newItemType = 3;
        } else if (verses.get(position).nvt) {
            newItemType = 4;
        } else if (verses.get(position).publicidade) {
            newItemType = 5;
        } else {
            newItemType = 1;
        }

        return newItemType;
    }

    /**
     * Each supported translation code matches exactly one branch, and an unknown code does
     * nothing. Any exception, for instance when no app can handle the ACTION_VIEW intent, is
     * caught and ignored, so a tap simply has no effect.
     */
    private void openTranslationSite(String van) {
        try {
            if (van.contentEquals("kja")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.bibliakingjames.com.br/"));
                context.startActivity(intent);
            }
            if (van.contentEquals("ptrecebida") || van.contentEquals("ptantiga")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.almeidarecebida.org/"));
                context.startActivity(intent);
            }
            if (van.contentEquals("ntlh") || van.contentEquals("arc") || van.contentEquals("naa") || van.contentEquals("ara") || van.contentEquals("rc69")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.sbb.com.br/ofertar"));
                context.startActivity(intent);
            }
            if (van.contentEquals("acf")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://biblias.com.br/sobre"));
                context.startActivity(intent);
            }
            // Unlike the other codes, "msgpt" opens an in-app activity and asks it for the
            // "prefacio" content instead of opening a web page.
            if (van.contentEquals("msgpt")) {
                Intent intentmessage = new Intent(context, IntroducaoMsgActivity.class);
                intentmessage.putExtra("tipo", "prefacio");
                context.startActivity(intentmessage);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only "ara" has a purchase link; for any other code the tap does nothing. Nothing here
     * catches exceptions, so a failing startActivity reaches the caller.
     */
    private void openBuyLink(String van) {
        if (van.contentEquals("ara")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://bibliafalada.comprasegura.net.br"));
            context.startActivity(intent);
        }
    }

    private void openNotes(String livrod, Integer capd, String verd, String shareText) {
        // Notes are stored under "anotacoes_<book index>_<chapter>_<verse>", and the empty string
        // is passed on when no note exists for the verse.
        String anotacao = prefs.getString("anotacoes_" + AppUtils.getBookIndex(livrod) + "_" + capd + "_" + verd, "");
        Intent intent = new Intent(context, AnotacoesNew.class);
        intent.putExtra("livrod", livrod);
        intent.putExtra("capd", capd);
        intent.putExtra("verd", verd);
        intent.putExtra("shareText", shareText);
        intent.putExtra("shareText1", verd);
        intent.putExtra("shareText3", anotacao);

        Log.v("Tomas", ((Activity) context).getLocalClassName());
        // When the host activity's class name contains NewPlanoTexto, the notes screen is started
        // for a result with the plan's request code, so that activity can react when it closes.
        // Any other host just starts it.
        if (((Activity) context).getLocalClassName().contains("NewPlanoTexto")) {
            intent.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_TYPE, "all365day");
            ((Activity) context).startActivityForResult(intent, NewPlanoTexto.CONSTANTS.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    private void onCopyrightClick(VerseView item, View v) {
        openTranslationSite(item.linguaBan);
    }

    private void onAudioCopyClick(VerseView item, View v) {
        openBuyLink(item.linguaBan);
    }

    private void onNvtClick(VerseView item, View v) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();

            mFirebaseAnalytics.logEvent("clickNVT", bundle);
        } catch (Exception e) {
        }


        AppUtils.openLink(context, item.readkey, item.titulo);
    }

    /**
     * Tapping the card and tapping its button both toggle the same chapter; the two handlers
     * differ only in which view was tapped.
     */
    private void onReadButtonClick(VerseViewHolder holder, VerseView item, int position, View v) {
        toggleChapterRead(
                holder.inviteButton,
                item.cap,
                item.livro,
                item.linguaBan,
                item.readkey,
                item.readtotalkey,
                item.readchapter,
                position
        );
    }

    private void onReadTextClick(VerseViewHolder holder, VerseView item, int position, View v) {
        toggleChapterRead(
                holder.inviteButton,
                item.cap,
                item.livro,
                item.linguaBan,
                item.readkey,
                item.readtotalkey,
                item.readchapter,
                position
        );
    }

    private void onNotesClick(VerseView item, View v) {
        openNotes(
                item.livro,
                item.cap,
                item.versiculo,
                item.texto
        );
    }

    /**
     * Flips the chapter's read flag in both the list item and preferences, recounts the read
     * chapters of the book, stores that total under READTOTALPREF, and opens CheckViewActivity
     * when the chapter has just been marked as read.
     */
    private void toggleChapterRead(Button button,
                                   Integer cap,
                                   String livro,
                                   String lang,
                                   String READPREF,
                                   String READTOTALPREF,
                                   Boolean read,
                                   int position) {
        // The stored preference, not the item's readchapter field, decides the direction of the
        // toggle, so a stale item cannot make it flip the wrong way.
        Boolean preview = prefs.getBoolean(READPREF, false);

        String[] nomeCapSelect = AppUtils.getBookNames(lang, this.context);
        String versions = lang;

        try {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("item_id", livro + "_" + cap);
            bundle.putString("versionsid", versions);

            mFirebaseAnalytics.logEvent("readchapter", bundle);
        } catch (Exception e) {
        }

        int readtotalcont = 0;

        // The button labels match the binding in onBindViewHolder, where readchapter true shows
        // progress_naolido and false shows progress_lido.
        if (preview == true) {
            verses.get(position).readchapter = false;
            prefsEditor.putBoolean(READPREF, false);
            Log.v("Read", READPREF);
            button.setText(context.getString(R.string.progress_lido));
        } else {
            verses.get(position).readchapter = true;
            Log.v("Read", READPREF);
            prefsEditor.putBoolean(READPREF, true);
            button.setText(context.getString(R.string.progress_naolido));
        }

        // This commit must come before the count below, because the loop reads the values back
        // through prefs and would otherwise miss the chapter just toggled.
        prefsEditor.commit();

        // Count the chapters of this book that are marked as read
        for (int i = 1; i <= AppUtils.getChapterCount(livro); i++) {
            Log.v("Read - ", "read" + "_" + livro + "_" + i);
            if (prefs.getBoolean("read" + "_" + livro + "_" + i, false)) {
                readtotalcont++;
            }
        }
        prefsEditor.putInt(READTOTALPREF, readtotalcont);

        prefsEditor.commit();
        // The summary screen opens only after a chapter is marked as read, not after it is
        // unmarked. The book name comes from the localized name array, indexed by
        // AppUtils.getBookIndex.
        if(verses.get(position).readchapter == true){

        Intent intent = new Intent(context, CheckViewActivity.class);
        intent.putExtra("livro", nomeCapSelect[AppUtils.getBookIndex(livro)]);
        intent.putExtra("cap", cap);
        intent.putExtra("readtotal", readtotalcont);

            context.startActivity(intent);
        }


    }


    @Override
    public void onBindViewHolder(final VerseAdapter.VerseViewHolder holder, int i) {
        final VerseView item = verses.get(i);
        // The branch order differs from getItemViewType in one place: read is checked there before
        // nvt. Any exception during binding is caught, leaving the card as it was partly filled.
        try {
            if (item.copyright) {

                holder.verseText.setText(item.textoHTML);
                holder.cardView.setOnClickListener((v) -> onCopyrightClick(item, v));
                if ("".equals(item.texto)) {
                    holder.cardView.setVisibility(View.INVISIBLE);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                }


            } else if (item.audiocopy) {

                holder.verseText.setText(item.textoHTML);
                holder.cardView.setOnClickListener((v) -> onAudioCopyClick(item, v));
                if ("".equals(item.texto)) {
                    holder.cardView.setVisibility(View.INVISIBLE);
                } else {
                    holder.cardView.setVisibility(View.VISIBLE);
                }


            } else if (item.nvt) {
                holder.inviteButton.setText(item.texto);
                holder.inviteButton.setTextSize(item.fonte);
                holder.inviteButton.setOnClickListener((v) -> onNvtClick(item, v));

            } else if (item.read) {



                if (item.readchapter) {
                    holder.inviteButton.setText(context.getString(R.string.progress_naolido));
                } else {
                    holder.inviteButton.setText(context.getString(R.string.progress_lido));
                }

                holder.cardView.setOnClickListener((v) -> onReadButtonClick(holder, item, i, v));
                holder.inviteButton.setOnClickListener((v) -> onReadTextClick(holder, item, i, v));

            } else if (item.publicidade) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Study screens pause and hide the ad view. Otherwise a new AdRequest is loaded on
                // every bind, so scrolling a card back into view requests a fresh ad.
                if (item.estudos) {
                    holder.adView.pause();
                    holder.adView.setVisibility(View.GONE);
                } else {
                    holder.adView.loadAd(adRequest);
                    holder.adView.setVisibility(View.VISIBLE);
                }

            } else {

                holder.verseText.setText(item.notiHTML);
                // item.visibilidade and item.audiobar are used directly as View visibility
                // constants.
                holder.verseLayout.setVisibility(item.visibilidade);
                holder.verseLayout.setPadding(0, 0, 0, bottomPadding);
                holder.editImage.setVisibility(item.visibilidade);
                holder.verseText.setVisibility(item.visibilidade);
                holder.titleText.setVisibility(item.visibilidade);
                holder.audioBar.setBackgroundColor(item.corAccent);
                holder.audioBar.setVisibility(item.audiobar);
                // Each verse's text view gets an id equal to its position at bind time, so ids
                // change as views are recycled.
                holder.verseText.setId(i);
                holder.verseText.setTypeface(item.tyfontes);


                if (item.linguaBan.contentEquals("apostolica")) {
                    // The apostolica header is shown only on the first row, and only when one of
                    // the personagens, ofertas or estudos flags is set. Every other row hides it.
                    if (i == 0) {

                        if (item.personagens || item.ofertas || item.estudos) {
                            // A view can have only one parent, so item.tup is detached from
                            // wherever it was last added before it goes into this card's layout;
                            // Android throws IllegalStateException otherwise.
                            if (item.tup.getParent() != null) {
                                ((ViewGroup) item.tup.getParent()).removeView(item.tup);
                            }
                            holder.apostolicaLayout.addView(item.tup);
                            holder.apostolicaLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.apostolicaLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.apostolicaLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.apostolicaLayout.setVisibility(View.GONE);
                }

                // setTextDirection exists only from API 18, hence the version guard.
                // TEXT_DIRECTION_ANY_RTL makes the text right-to-left if it contains any strong
                // RTL character.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    holder.verseText.setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
                }

                holder.verseText.setTextSize(item.fonte);
                holder.verseText.setBackgroundColor(item.getBookmarkBack);
                holder.verseText.setTextColor(item.getTextColor);

                // Normal hyphenation is turned on only for large fonts (55 and up) and only on API
                // 23+, where setHyphenationFrequency exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && item.fonte >= 55) {
                    holder.verseText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
                }


                // The note icon is shown, tinted with the accent colour and made clickable only
                // for verses whose note text is not empty. This overrides the visibility set from
                // item.visibilidade above.
                if (!"".equals(item.anotacoes)) {
                    holder.editImage.setVisibility(View.VISIBLE);
                    holder.editImage.setTag(i);
                    holder.editImage.setColorFilter(item.corAccent);
                    holder.editImage.setOnClickListener((v) -> onNotesClick(item, v));
                } else {
                    holder.editImage.setVisibility(View.GONE);
                }
                if (!"".equals(item.titulo)) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(Html.fromHtml(item.titulo));
                    // Section titles are drawn 3 units larger than the verse text. For example, a
                    // font size of 18 gives a title size of 21.
                    holder.titleText.setTextSize((float) item.fonte + 3);
                    holder.titleText.setTypeface(item.tyfontes);
                    // Display modes 1 and 15 get white titles and every other mode gets black.
                    if (item.modo == 1 || item.modo == 15) {
                        holder.titleText.setTextColor(Color.WHITE);
                    } else {
                        holder.titleText.setTextColor(Color.BLACK);
                    }

                    holder.titleText.setPadding(0, 50, 0, 50);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {

        }


    }


}

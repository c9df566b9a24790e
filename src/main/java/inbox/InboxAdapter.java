/*
 * Shows inbox messages as cards and tracks which have been read, using a string set stored under
 * "inboxLida" in the "Options" preferences. The constructor loads that set into readIds and a list
 * copy, readKeys. Binding picks localized title and text from per-language maps and uses readKeys
 * to style each row as unread or read. Each bind installs a click listener that records the
 * message as read. It then opens a verse in the main screen, a link in the app or outside it, or a
 * detail screen, depending on the message's tipo.
 */
package inbox;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;

import app.bible.model.ReadingItem;

import app.bible.ui.LetterTileDrawable;
import app.bible.ui.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.zhanghai.android.materialprogressbar.R;

/**
* Adapter that lists inbox messages and marks them as read when they are opened.
*/
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> {

    /**
     * Created empty in the constructor; nothing in this adapter reads or writes it afterwards.
     */
    public SparseBooleanArray selectedItems;
    public List<ReadingItem> items;
    private Context context;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set of read message keys. Before the click handler adds to it, it is replaced by a fresh
     * HashSet, because the set returned by getStringSet must not be modified in place.
     */
    public Set<String> readIds;
    /**
     * List copy of readIds that binding checks with contains to decide the read or unread style.
     */
    public List<String> readKeys;

    public InboxAdapter(List<ReadingItem> modelData, Context mContext) {
        // A null list is rejected up front, since getItemCount and binding index into it directly.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        context = mContext;
        items = modelData;
        selectedItems = new SparseBooleanArray();
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        readIds = prefs.getStringSet("inboxLida", new HashSet<String>());
        readKeys = new ArrayList<>(readIds);
    }

    /**
     * Takes milliseconds: messages from today show only hour and minute, older ones show day and
     * short month.
     */
    public String getDateFormatPattern(long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return "HH:mm";
        } else {
            return "dd MMM";
        }
    }

    /**
     * Picks the string for the device language, treating any language code containing "pt" as
     * "pt". When the map has no entry for that language it falls back to the "en" entry. For
     * example, with Spanish as the device language and a map holding only "pt" and "en", the "en"
     * text is returned. Any exception, such as a null map, leaves the default single space.
     */
    public String getLocalizedText(Map<String,String> values) {

        String result = " ";
        try {
            String currentLang = Locale.getDefault().getLanguage();
            if (currentLang==null || currentLang.contains("pt")) {
                currentLang = "pt";
            }
            if (values.containsKey(currentLang)) {
                result = (String) values.get(currentLang);
            } else {
                result = (String) values.get("en");
            }
        } catch (Exception ex) {

        }

        return result;
    }

    /**
     * The stored timestamp is in seconds, so it is multiplied by 1000 both for the Date and for
     * the today check. For example, 1000 seconds becomes 1,000,000 milliseconds. The pattern is
     * formatted with the default locale.
     */
    public String formatDate(long timestamp) {
        Date date = new Date(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern(timestamp*1000L));

        return sdf.format(date);
    }

    /**
     * Returns true only for the listed tipo values; those messages open InboxDetailActivity on
     * click, and any other tipo returns false.
     */
    protected boolean opensDetailScreen(String tipo) {
        boolean opens = false;
        switch (tipo) {
            case "detail":
            case "dicionario":
            case "land":
            case "lang":
            case "planos":
            case "geochurch":
            case "options":
            case "bookmark":
            case "nivlivebuy":
            case "cyrinex":
            case "mapa":
            case "busca":
            case "games":
            case "temas":
            case "devocional":
                opens= true;
                break;
        }

        return opens;
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder viewHolder, int position) {
        final ReadingItem item = items.get(position);



        viewHolder.dateView.setText(formatDate(item.aatimep));
        // For verse messages the two maps are swapped: the localized titulo fills the body text
        // view and texto fills the title view.
        if (item.tipo.contentEquals("versiculo")) {
            viewHolder.textView.setText(getLocalizedText(item.titulo));
            viewHolder.titleView.setText(getLocalizedText(item.texto));
        } else {
            viewHolder.textView.setText(getLocalizedText(item.texto));
            viewHolder.titleView.setText(getLocalizedText(item.titulo));
        }

        String tileTitle = getLocalizedText(item.titulo);
        // The tile shows the first character of the localized title, or a space when the title is
        // null or empty, drawn in the theme accent color.
        viewHolder.iconView.setImageDrawable(new LetterTileDrawable(tileTitle == null || tileTitle.isEmpty() ? " " : tileTitle.substring(0,1),
                AppUtils.getThemeColor(context,R.attr.colorAccent)));

        getLocalizedText(item.texto);

        // Unread rows get a bold title and accent-colored date, and the holder's saved default
        // colors are restored. This matters because a recycled holder may still carry the read
        // colors from an earlier row.
        if (!readKeys.contains(item.key)) {
            viewHolder.textView.setTypeface(viewHolder.textView.getTypeface(), Typeface.NORMAL);
            viewHolder.dateView.setTypeface(viewHolder.dateView.getTypeface(), Typeface.NORMAL);
            viewHolder.dateView.setTextColor(AppUtils.getThemeColor(context,R.attr.colorAccent));
            viewHolder.textView.setTextColor(viewHolder.defaultTextColors);
            viewHolder.titleView.setTextColor(viewHolder.defaultTitleColors);
            viewHolder.titleView.setTypeface(viewHolder.titleView.getTypeface(), Typeface.BOLD);

        } else {

            // Read rows use fixed colors for text, title and date, with normal weight throughout.
            int color = Color.parseColor("#4a4949");
            viewHolder.textView.setTextColor(color);
            viewHolder.dateView.setTextColor(Color.parseColor("#898787"));
            viewHolder.titleView.setTextColor(color);

            viewHolder.textView.setTypeface(viewHolder.textView.getTypeface(), Typeface.NORMAL);
            viewHolder.dateView.setTypeface(viewHolder.dateView.getTypeface(), Typeface.NORMAL);
            // The title's typeface is rebuilt with Typeface.create in normal style, so a holder
            // bolded as unread in an earlier bind shows plain text here.
            viewHolder.titleView.setTypeface(Typeface.create(viewHolder.titleView.getTypeface(), Typeface.NORMAL));
        }

        // Rebound on every bind, so the listener always refers to the item currently shown. Click
        // and long click run the same action.
        viewHolder.setListener(new InboxViewHolder.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position, boolean isLongPress) {
                // The key is added to a copy, committed synchronously, and then both readIds and
                // readKeys are reloaded from preferences. No notify call happens here, so the
                // row's read style changes only at its next bind.
                readIds = new HashSet<>(readIds);
                readIds.add(item.key);
                readKeys.add(item.key);
                prefsEditor.putStringSet("inboxLida",readIds);
                prefsEditor.commit();
                readIds = prefs.getStringSet("inboxLida",new HashSet<String>());
                readKeys = new ArrayList<>(readIds);

                if (item.tipo.contentEquals("versiculo")) {
                    // Verse messages store book, chapter and verse in preferences before the main
                    // screen starts. The backup manager is told the data changed.
                    prefsEditor.putString("livro", item.alivro);
                    prefsEditor.putInt("cap", item.acap);
                    prefsEditor.putInt("ver", item.aver);
                    prefsEditor.commit();

                    backupManager.dataChanged();

                    // An "escolheumenu" value of 1, which is also the default when the key is
                    // absent, selects the drawer variant of the main activity.
                    Integer contieneuMenu = prefs.getInt("escolheumenu", 1);
                    Intent browserIntent = new Intent(context, YourAppMainActivity.class);
                    if (contieneuMenu == 1)
                        browserIntent = new Intent(context, YourAppMainActivityDrawer.class);

                    // FLAG_ACTIVITY_NEW_TASK is set because the adapter's context may not be an
                    // Activity, and starting an activity from such a context requires that flag.
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(browserIntent);
                }

                if (item.tipo.contentEquals("email") || item.tipo.contentEquals("webview")) {
                    try {
                        String linkArray = getLocalizedText(item.link);
                        getLocalizedText(item.titulo);
                        if (linkArray != null && context!=null) {
                            // app links are opened inside the app itself
                            if (linkArray.contains("openapp.example")) {
                                Integer contieneuMenu = prefs.getInt("escolheumenu", 1);
                                Intent browserIntent = new Intent(context, YourAppMainActivity.class);
                                if (contieneuMenu == 1)
                                    browserIntent = new Intent(context, YourAppMainActivityDrawer.class);
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                browserIntent.setData(Uri.parse(linkArray));
                                context.startActivity(browserIntent);
                            } else {
                                // Other links go to AppUtils.openLink along with the localized
                                // title. Failures in this branch are caught and ignored, so a bad
                                // link does nothing.
                                AppUtils.openLink(context, getLocalizedText(item.link), getLocalizedText(item.titulo));
                            }
                        }
                    } catch (Exception ex) {
                    }
                }


                if (opensDetailScreen(item.tipo)) {
                    // The detail screen receives the localized title, the localized content and
                    // the raw tipo as extras. CLEAR_TOP is added to the intent's flags.
                    Intent intent = new Intent(context, InboxDetailActivity.class);
                    intent.putExtra("titulo", getLocalizedText(item.titulo));
                    intent.putExtra("conteudo", getLocalizedText(item.texto));
                    intent.putExtra("tipo", item.tipo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

            }
        });

    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(
                parent.getContext()).inflate(com.pelnevio.bibleoffline_pt_mulher.R.layout.card_inbox, parent, false);

        return new InboxViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * View Holder
     */
    public static final class InboxViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView textView;
        public TextView dateView;
        public TextView titleView;
        public ImageView iconView;
        private OnItemActionListener listener;
        private SharedPreferences prefs;
        /**
         * Display mode read from the "modo" preference when the holder is built; 1 selects white
         * text.
         */
        int modo;
        ColorStateList defaultTextColors;
        ColorStateList defaultTitleColors;

        public InboxViewHolder(View itemView) {
            super(itemView);

            dateView = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.dataLabel);
            iconView = (ImageView) itemView.findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.iconImage);
            textView = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.textoLabel);
            titleView = (TextView) itemView.findViewById(com.pelnevio.bibleoffline_pt_mulher.R.id.tituloLabel);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            prefs = itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            modo = prefs.getInt("modo", 0);

            // The mode-specific colors are applied before the defaults are captured. As a result,
            // defaultTextColors and defaultTitleColors hold the colors for the current mode, and
            // binding restores those for unread rows.
            if (modo==1) {
                textView.setTextColor(Color.WHITE);
                titleView.setTextColor(Color.WHITE);
                dateView.setTextColor(AppUtils.getThemeColor(itemView.getContext(), me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
            } else {
                dateView.setTextColor(ContextCompat.getColor(itemView.getContext(), com.pelnevio.bibleoffline_pt_mulher.R.color.light_grey_900));
            }
            defaultTextColors = textView.getTextColors();
            defaultTitleColors = titleView.getTextColors();
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position. The listener is set in onBindViewHolder, which runs before
            // the row can be clicked.
            listener.onItemAction(v, getLayoutPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemAction(v, getLayoutPosition(), true);
            // Returning true consumes the long press, so it is not also treated as a click.
            return true;
        }

        public interface OnItemActionListener {
            void onItemAction(View view, int adapterPosition, boolean longClick);
        }
    } // end of VH class

}

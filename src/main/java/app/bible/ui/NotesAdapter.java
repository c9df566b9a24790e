/*
 * Lists saved verse notes as cards in a RecyclerView and lets the user open, copy, edit, share or
 * erase each one. Each edit or erase writes to the "Options" SharedPreferences through the shared
 * editor, commits, calls BackupManager.dataChanged, and then updates the in-memory notes list and
 * notifies the adapter, so the stored notes and the rows change together. onBindViewHolder stores
 * each note's location on the row's views as tags, and the click handlers read those tags back.
 * The context passed in must be an Activity, because it is cast for sharing and for starting
 * screens.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import app.share.ShareLinkContent;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.snackbar.Snackbar;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {

    /**
     * Rows in display order. The constructor keeps the caller's list object, so removals also
     * change that list, while updateNotes swaps in a copy.
     */
    List<LangEntry> notes;
    public Context context;
    private SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Both are set on each showEditDialog call so that call's save and cancel handlers can reach
     * the text field and dialog; a later call replaces both.
     */
    EditText noteEditText;
    androidx.appcompat.app.AlertDialog dialog;
    String[] versionInfo;
    /**
     * Read from the versaob preference, with the versaob string resource as the fallback; it
     * becomes part of the Facebook share link.
     */
    String version;
    ViewGroup parent;
    BackupManager backupManager;
    /**
     * When true and the list has exactly one row, that row's action buttons are hidden.
     */
    Boolean isEmpty = false;
    CallbackManager resultHandler;
    ShareDialog adManager;

    public NotesAdapter(List<LangEntry> listD, Context context, ViewGroup parent, Boolean isEmpty) {
        this.notes = listD;
        this.context = context;
        this.parent = parent;
        resultHandler = CallbackManager.Factory.create();
        // Casting context to Activity means an adapter built from any other Context throws
        // ClassCastException here.
        adManager = new ShareDialog((Activity) context);
        backupManager = new BackupManager(context);
        // Mode 0 is private. The same file holds the notes and the last opened location.
        preferences = context.getSharedPreferences("Options", 0);
        version = preferences.getString("versaob", context.getString(R.string.versaob));
        versionInfo = AppUtils.getVersionInfo(version, context);
        editor = preferences.edit();
        this.isEmpty = isEmpty;
    }

    /**
     * Opens the note editor for one verse, prefilled from the
     * anotacoes_<livro>_<capitulo>_<versiculo> preference, or empty when that key is missing.
     */
    protected void showEditDialog(String title, String texto, final int livro, final int capitulo, final int versiculo, View card, final int position) {
        String nota = preferences.getString("anotacoes_" + livro + "_" + capitulo + "_" + versiculo, "");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) card.findViewById(R.id.layout_root));
        final Button btncancel = layout.findViewById(R.id.btncancel);
        final ImageView btnsave = layout.findViewById(R.id.btnsave);
        btnsave.setColorFilter(AppUtils.getThemeColor(context, me.zhanghai.android.materialprogressbar.R.attr.colorAccent));
        // Only save and cancel stay usable in this editor; delete, copy and share are hidden.
        final ImageView btndelete = layout.findViewById(R.id.btndelete);
        btndelete.setVisibility(View.GONE);
        final ImageView btncopy = layout.findViewById(R.id.btncopy);
        btncopy.setVisibility(View.GONE);
        final ImageView btnshare = layout.findViewById(R.id.btnshare);
        btnshare.setVisibility(View.GONE);
        btncancel.setVisibility(View.VISIBLE);
        noteEditText = layout.findViewById(R.id.txtanotacoes);
        noteEditText.setText(nota);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

        builder.setView(layout);
        dialog = builder.create();
        btncancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View p1) {
                dialog.cancel();
            }
        });
        btnsave.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View p1) {
                // The key uses the raw livro number, in the same format as the erase tag; livro 1,
                // capitulo 3 and versiculo 16 give anotacoes_1_3_16, so editing and erasing
                // address the same entry.
                editor.putString("anotacoes_" + livro + "_" + capitulo + "_" + versiculo, noteEditText.getText().toString());
                editor.commit();
                backupManager.dataChanged();
                dialog.cancel();
                // The position was captured when the edit button was pressed. The entry's name is
                // changed in place, and the row rebinds with the new text as payload.
                LangEntry noti = notes.get(position);
                noti.name = noteEditText.getText().toString();
                notifyItemChanged(position, noti);
            }
        });

        dialog.show();
    }

    @Override
    public void onBindViewHolder(final NoteViewHolder holder, int position) {
        // The LangEntry fields are reused: code is the title, name is the note text, and
        // sortOrder, flagRes and iconRes are the livro, capitulo and versiculo.
        final LangEntry note = notes.get(position);
        holder.titleView.setText(note.code);
        holder.noteView.setText(note.name);
        // Tags keyed by string resource ids carry the verse location. The card's livro tag is
        // AppUtils.getBookCode of sortOrder, not the raw number.
        holder.cardView.setTag(R.string.livro, AppUtils.getBookCode(note.sortOrder));
        holder.cardView.setTag(R.string.capitulo, note.flagRes);
        holder.cardView.setTag(R.string.versiculo, note.iconRes);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                // Stores the tapped location as livro, cap and ver before switching screens. The
                // capitulo and versiculo tags must be Integers, or the int casts throw.
                editor.putString("livro", String.valueOf(p1.getTag(R.string.livro)));
                editor.putInt("cap", (int) p1.getTag(R.string.capitulo));
                editor.putInt("ver", (int) p1.getTag(R.string.versiculo));
                editor.commit();
                backupManager.dataChanged();
                // escolheumenu defaults to 1, which opens YourAppMainActivityDrawer; any other
                // value opens YourAppMainActivity.
                Integer menuEscolhido = preferences.getInt("escolheumenu", 1);
                Intent i = new Intent(context, YourAppMainActivity.class);
                if (menuEscolhido == 1) {
                    i = new Intent(context, YourAppMainActivityDrawer.class);
                }

                ((Activity) context).startActivity(i);
            }
        });
        // The tag holds the note text as it was when bound, and the handler copies exactly that to
        // the clipboard.
        holder.copyButton.setTag(note.name);
        holder.copyButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View p1) {
                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(String.valueOf(p1.getTag()));
                Snackbar snackbar = Snackbar
                        .make(holder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        });
        // The erase tag is this note's preference key, built from the raw sortOrder;
        // ConfirmDeleteListener removes that key.
        holder.eraseButton.setTag("anotacoes_" + note.sortOrder + "_" + note.flagRes + "_" + note.iconRes);
        holder.eraseButton.setOnClickListener(new DeleteClickListener(this, holder));
        // The share tags use the book code, which shareNote puts into the Facebook link.
        holder.shareButton.setTag(R.string.anotacoes_texto, note.name);
        holder.shareButton.setTag(R.string.livro, AppUtils.getBookCode(note.sortOrder));
        holder.shareButton.setTag(R.string.capitulo, note.flagRes);
        holder.shareButton.setTag(R.string.versiculo, note.iconRes);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                shareNote(String.valueOf(p1.getTag(R.string.anotacoes_texto)), String.valueOf(p1.getTag(R.string.livro)), (Integer) p1.getTag(R.string.capitulo), (Integer) p1.getTag(R.string.versiculo));
            }
        });
        holder.editButton.setTag(R.string.anotacoes_texto, note.name);
        // Unlike the card and share tags, the edit livro tag is the raw sortOrder, because
        // showEditDialog builds the preference key from it.
        holder.editButton.setTag(R.string.livro, note.sortOrder);
        holder.editButton.setTag(R.string.capitulo, note.flagRes);
        holder.editButton.setTag(R.string.versiculo, note.iconRes);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View p1) {
                // The edit button itself is passed as the card, and holder.getAdapterPosition()
                // gives the row's position at click time.
                showEditDialog(context.getString(R.string.anotacoes), context.getString(R.string.eanotacoes), (int) p1.getTag(R.string.livro), (int) p1.getTag(R.string.capitulo), (int) p1.getTag(R.string.versiculo), p1, holder.getAdapterPosition());
            }
        });
        Log.v("NOTAS", "itemcount " + getItemCount());
        Log.v("NOTAS", "zerou " + isEmpty);
        // Views are recycled, so the else branch must make the buttons visible again on a row that
        // was hidden before.
        if (getItemCount() == 1 && isEmpty) {
            holder.editButton.setVisibility(View.INVISIBLE);
            holder.copyButton.setVisibility(View.INVISIBLE);
            holder.shareButton.setVisibility(View.INVISIBLE);
            holder.eraseButton.setVisibility(View.INVISIBLE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.copyButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.eraseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated without attaching, as RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardnoteslayout, viewGroup, false);
        return new NoteViewHolder(itemView, context);
    }


    /**
     * Copies the given list, so later removals leave the caller's list alone, then rebinds every
     * row.
     */
    public void updateNotes(List<LangEntry> l) {
        notes = new ArrayList<>();
        notes.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Shows a dialog listing the activities that accept plain-text ACTION_SEND, in the reverse of
     * the order PackageManager returns them.
     */
    public void shareNote(String texto, String book, Integer cap, Integer ver) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
        Collections.reverse(activityList);
        Log.v("Share", activityList.toString());
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.share));
        final AppListAdapter adapter = new AppListAdapter((Activity) context, R.layout.list_action, activityList.toArray());
        alert.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface p1, int p2) {
                ResolveInfo info = (ResolveInfo) adapter.getItem(p2);
                Log.v("Share", info.activityInfo.packageName);
                // An app whose package name contains facebook gets a link share built from
                // version, book, chapter and verse, with the note as the quote. If ShareDialog
                // cannot show link content, the tap does nothing.
                if (info.activityInfo.packageName.contains("facebook")) {
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://notes-app.example/app/" + version + "/" + book + "/" + String.valueOf(cap) + "/" + String.valueOf(ver))).setQuote(texto).build();
                        adManager.show(content);
                    }
                } else {
                    // Any other app gets an explicit intent to the chosen activity, with the note
                    // text in EXTRA_TEXT.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, texto);
                    ((Activity) context).startActivity(share);
                }
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }

    @Override
    public int getItemCount() {
        // This is also the count that onBindViewHolder compares with 1 for the placeholder case.
        return notes.size();
    }

    /**
     * Holds a card's views, looked up once per inflated card; the title id comes from the
     * materialprogressbar R class.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView noteView;
        protected ImageView copyButton;
        protected ImageView eraseButton;
        protected ImageView editButton;
        protected ImageView shareButton;
        protected CardView cardView;


        public NoteViewHolder(View v, Context c) {
            super(v);
            titleView = (TextView) v.findViewById(me.zhanghai.android.materialprogressbar.R.id.title);
            noteView = (TextView) v.findViewById(R.id.nota);
            editButton = (ImageView) v.findViewById(R.id.imageEdit);
            shareButton = (ImageView) v.findViewById(R.id.imageShare);
            copyButton = (ImageView) v.findViewById(R.id.imageCopy);
            eraseButton = (ImageView) v.findViewById(R.id.imageErase);
            cardView = (CardView) v.findViewById(R.id.card_view);
        }
    }
}

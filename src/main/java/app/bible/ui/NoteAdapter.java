/*
 * Shows saved notes as cards and turns each card's buttons into actions. The actions are opening
 * the reader at the note's verse, copying the note text, and sharing it through a four-entry
 * dialog. onBindViewHolder copies each note's book, chapter and verse into tags on the clicked
 * views, and the click listeners read them back from there. Opening a note writes the location
 * into the "Options" preferences, which the main activity is started after. The constructor must
 * receive an Activity, and replaceNotes swaps the whole list before every row is rebound.
 */
package app.bible.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import app.share.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    String version;
    private List<LangEntry> notes; // lista de notas
    public Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;
    // compartilhar:
    private ShareDialog shareHelper;
    CallbackManager settings;
    /**
     * Only read in onBindViewHolder, and only takes effect when the list holds exactly one note.
     */
    Boolean hideButtons = false;
    /**
     * Filled once in the constructor from the version stored at that moment; a later version
     * change is not picked up by this adapter.
     */
    String[] bookNames; // abaixo sera definido

    // Aqui é o construtor : recebe a lista de notas e o contexto
    public NoteAdapter(List<LangEntry> notes, Context context) {
        this.notes = notes;
        this.context = context;
        // The context is cast to Activity two lines below for the share dialog, so passing any
        // other Context type throws ClassCastException here.
        settings = CallbackManager.Factory.create();
       // compartilhar:
        shareHelper = new ShareDialog((Activity) context);
        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // The stored "versaob" preference wins; the string resource is used only when nothing has
        // been saved yet. The same version string is later used as a path segment of the shared
        // link.
        version = (prefs.getString("versaob", this.context.getString(R.string.versaob)));
        bookNames = AppUtils.getBookNames(version, this.context);
        editor = prefs.edit();

    }

    // Aqui é obtido o layout que será mostrado
    @Override
    public NoteAdapter.NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself; passing the
        // parent still lets the card's layout parameters be resolved.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardnoteslayout, viewGroup, false);
        return new NoteViewHolder(itemView, context);
    }

    // E aqui obtem os detalhes da posição
    @Override
    public void onBindViewHolder(final NoteViewHolder noteViewHolder, int pos) {
        // A baixo estamos a popular todos os elementos do item com base nas respostas do objecto:
        final LangEntry note = notes.get(pos); // aqui é o codigo que vai rodar para cada item!

        // note.code becomes the card title, and note.name is the note body, rendered as HTML for
        // display only.
        noteViewHolder.title.setText(note.code);
        noteViewHolder.noteText.setText(Html.fromHtml(note.name));

        // The location is stored on the view under resource-id keys so the listener reads the
        // values of whatever note this recycled view currently shows. The chapter and verse tags
        // must hold Integers, because the listener casts them with (int).
        noteViewHolder.cardView.setTag(R.string.livro, AppUtils.getBookCode(note.sortOrder));
        noteViewHolder.cardView.setTag(R.string.capitulo, note.flagRes);
        noteViewHolder.cardView.setTag(R.string.versiculo, note.iconRes);

        noteViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is written and committed before the activity starts, so the reader
                // finds the new book, chapter and verse when it opens. The backup manager is then
                // told the preferences changed.
                editor.putString("livro", String.valueOf(v.getTag(R.string.livro)));
                editor.putInt("cap", (int) v.getTag(R.string.capitulo));
                editor.putInt("ver", (int) v.getTag(R.string.versiculo));
                editor.commit();
                backupManager.dataChanged();
                // Calcula o tipo de menu:
                Integer escolheumenu = prefs.getInt("escolheumenu", 1);
                // escolheumenu defaults to 1, so the drawer variant opens unless another value was
                // stored; any other value, such as 0 or 2, opens the plain main activity.
                Intent myIntent = new Intent(v.getContext(), YourAppMainActivity.class);
                if (escolheumenu == 1) {
                    myIntent = new Intent(v.getContext(), YourAppMainActivityDrawer.class);
                }
                // The activity is started in a new task from the view's context rather than from
                // this adapter's context.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(myIntent);
            }
        });

        // The tag holds the raw note.name, so the clipboard gets the stored text with any HTML
        // markup still in it, not the rendered text shown in the card.
        noteViewHolder.copyButton.setTag(note.name);
        noteViewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // Gets a handle to the clipboard service.
                clipboard.setText((String.valueOf(v.getTag())));
                Snackbar.make(noteViewHolder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG).show();
            }
        });

        // Four tags carry the text and location into shareNote. The chapter and verse must again
        // be Integers, for the casts in the listener below.
        noteViewHolder.shareButton.setTag(R.string.anotacoes_texto, note.name);
        noteViewHolder.shareButton.setTag(R.string.livro, AppUtils.getBookCode(note.sortOrder));
        noteViewHolder.shareButton.setTag(R.string.capitulo, note.flagRes);
        noteViewHolder.shareButton.setTag(R.string.versiculo, note.iconRes);
        noteViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNote(String.valueOf(v.getTag(R.string.anotacoes_texto)), String.valueOf(v.getTag(R.string.livro)),
                        (int) v.getTag(R.string.capitulo),(int) v.getTag(R.string.versiculo));
            }
        });

        // Edit and erase are hidden on every bind, so this adapter never offers them in normal
        // use.
        noteViewHolder.editButton.setVisibility(View.GONE);
        noteViewHolder.eraseButton.setVisibility(View.GONE);

        // With exactly one note and hideButtons set, all four buttons become INVISIBLE (4), which
        // keeps their space in the layout instead of collapsing it like GONE.
        if (getItemCount() == 1 && hideButtons) {
                noteViewHolder.editButton.setVisibility(4);
                noteViewHolder.copyButton.setVisibility(4);
                noteViewHolder.shareButton.setVisibility(4);
                noteViewHolder.eraseButton.setVisibility(4);
        } // com uma só nota e hideButtons ativo, os botões ficam invisíveis
    }


    public void replaceNotes(List<LangEntry> newNotes) {
        // The new notes are copied into a fresh list, so later changes to the caller's list do not
        // reach the adapter. notifyDataSetChanged then rebinds every visible row.
        notes = new ArrayList<>();
        notes.addAll(newNotes);
        notifyDataSetChanged();
    }

    /**
     * Builds and shows the share chooser. The chapter and verse are turned into strings once, for
     * example 3 and 16 become "3" and "16". The dialog callbacks then use those strings for the
     * link and for the image screen.
     */
    public void shareNote(String notacompartida, String livrot, int capt, int vert) {
        final String notacompartidanova = notacompartida;
        final String livro = livrot;
        final String cap = String.valueOf(capt);
        final String ver = String.valueOf(vert);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<ResolveInfo> resolvedInfoActivities = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        Collections.reverse(resolvedInfoActivities);
        // The order of labels and icons fixes the item indices handled below: 0 and 1 are the two
        // named apps, 2 is share as image, 3 is the system chooser.
        String[] labels = {"Facebook", "WhatsApp", context.getString(R.string.shareimagetext), context.getString(R.string.shareimageapps)};
        Integer[] icons = {R.drawable.facebook48, R.drawable.whatsapp48, R.drawable.photos, R.drawable.more};
        IconArrayAdapter adapter = new IconArrayAdapter(context, labels, icons);
        final Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.share))
                .setAdapter(adapter, (dialog1, item) -> {
                    if (item == 0) {
                        Log.i("Facebook", "Entrei no log do Facebook");
                        // When the share dialog cannot show link content, nothing happens and no
                        // message appears to the user.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            Log.i("Facebook", "Entrei no log do Facebook 2");
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse("https://scripture.example/app/" + version + "/" + livro + "/" + cap + "/" + ver))
                                    .setQuote(notacompartidanova)
                                    .build();
                            shareHelper.show(linkContent); // Compartilha como link.
                        }
                    }

                    if (item == 1) {
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        // The message is the note text, then a newline, then a link whose path is
                        // built from the version, book code, chapter and verse.
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, notacompartidanova + "\n https://scripture.example/app/" + version + "/" + livro + "/" + cap + "/" + ver);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.setPackage("com.whatsapp");
                        // The intent is pinned to one package, so starting it fails when that app
                        // is absent; the exception is swallowed and the dialog just closes.
                        try {
                            context.startActivity(whatsappIntent);
                        } catch (Exception ex) {
                        }
                    }
                    if (item == 2) {
                        // COMPARTILHAR TEXTO COMO IMAGEM:
                        Intent myIntent = new Intent(context, ShareImageActivity.class);
                        // The book, chapter and verse go to the image screen as strings, with
                        // "sver" always "0"; the note text itself is not passed.
                        myIntent.putExtra("livrod", livro);
                        myIntent.putExtra("capd", cap);
                        myIntent.putExtra("verd", ver);
                        myIntent.putExtra("sver", "0");
                        context.startActivity(myIntent);
                    }
                    if (item == 3) {
                        // Only the note text is sent here, without the verse link that item 1
                        // adds.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, notacompartida);
                        try {
                            context.startActivity(Intent.createChooser(share, context.getString(R.string.share)));
                        } catch (Exception ex) {
                        }
                    }

                }).show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // Reads the current list, so after replaceNotes the count matches the new notes.
        return notes.size(); // exibir esta lista, o tamanho desta lista!
    }

    // Aqui estamos a extrair para cada item da lista, os respectivos elementos!
    public class NoteViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected TextView noteText;
        protected ImageView editButton;
        protected ImageView shareButton;
        protected ImageView eraseButton;
        protected ImageView copyButton;
        protected CardView cardView;

        public NoteViewHolder(View v, Context context) {
            super(v);
            // The title id comes from the progress-bar library's R class, while the other ids come
            // from the app's own R; both must exist in cardnoteslayout.
            this.title=(TextView)  v.findViewById(me.zhanghai.android.materialprogressbar.R.id.title);
            this.noteText=(TextView) v.findViewById(R.id.nota);
            this.editButton=(ImageView) v.findViewById(R.id.imageEdit);
            this.shareButton=(ImageView) v.findViewById(R.id.imageShare);
            this.copyButton=(ImageView) v.findViewById(R.id.imageCopy);
            this.eraseButton=(ImageView) v.findViewById(R.id.imageErase);
            this.cardView = v.findViewById(R.id.card_view);
        }
    }

}

/*
 * Lists saved verse bookmarks as cards and gives each card four actions: open the verse, copy its
 * text, share it and delete it. Binding stores the data each action needs in view tags, and the
 * click handlers read those tags back, so the tag keys set in onBindViewHolder must match the ones
 * read later. Opening a verse and deleting a bookmark both write to the "Options" preferences
 * through the shared editor and then tell BackupManager that the data changed. Sharing lists the
 * apps that accept plain text, then either sends the text directly or builds a link share through
 * ShareDialog.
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
import android.content.res.ColorStateList;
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
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import app.share.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final Context context;
    private List<Object> items;
    ViewGroup container;
	Boolean noAds;
	String bibleVersion;
	String[] bookNames;
    private SharedPreferences prefs;
    SharedPreferences.Editor editor;

    BackupManager backupManager;
	CallbackManager resultHandler;
	ShareDialog shareHelper;
    String markerYellow;
    String markerRed;
    String markerGreen;
    String markerBlue;
    String markerOrange;
    String markerPink;
    String markerPurple;
	/**
	 * The context must be an Activity, since it is cast here for ShareDialog and later for dialogs
	 * and for starting activities. Settings read here, such as the bible version used in share
	 * links and the seven marker strings with localised defaults, stay fixed for the adapter's
	 * lifetime.
	 */
	public BookmarkAdapter(Context context, List<Object> items, ViewGroup container) {
        this.context = context;
        this.items = items;
        this.container = container;
		resultHandler = CallbackManager.Factory.create();
		shareHelper = new ShareDialog((Activity) context);
		backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = prefs.getString("versaob", context.getString(R.string.versaob));
        bookNames = AppUtils.getBookNames(bibleVersion, context);
        editor = prefs.edit();
		noAds = prefs.getBoolean("compra_noads", false);
        markerYellow = prefs.getString("MarkerAmarelo", context.getString(R.string.amarelo));
        markerRed = prefs.getString("MarkerVermelho", context.getString(R.string.vermelho));
        markerGreen = prefs.getString("MarkerVerde", context.getString(R.string.verde));
        markerBlue = prefs.getString("MarkerAzul", context.getString(R.string.azul));
        markerOrange = prefs.getString("MarkerLaranja", context.getString(R.string.laranja));
        markerPink = prefs.getString("MarkerRosa", context.getString(R.string.rosa));
        markerPurple = prefs.getString("MarkerRoxo", context.getString(R.string.roxo));
    }
	
	/**
	 * Removes the row and rebinds every row from position to the end, so the positions captured by
	 * their delete listeners are renewed. If anything throws, such as an index outside the list,
	 * it falls back to a full refresh.
	 */
	public void removeItem(int position) {
		try {
			items.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, items.size());
		} catch (Exception e) {
			notifyDataSetChanged();
			e.printStackTrace();
		}
	}

	/**
	 * Queries the apps that can take an ACTION_SEND of text/plain, reverses the order they come
	 * back in, and offers them in a dialog built on AppListAdapter. The livro, capitulo and
	 * versiculo arguments are used only in the link branch. The text branch sends just the note
	 * text to the chosen activity by explicit class name.
	 */
	public void shareBookmark(final String anotacoes_texto, final String livro, final Integer capitulo, final Integer versiculo) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		final PackageManager pm = context.getPackageManager();
		final List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
		Collections.reverse(activities) ;
 	   	Log.v("Share", activities.toString());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.share));
		final AppListAdapter adapter = new AppListAdapter((Activity) context, R.layout.list_action, activities.toArray());
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// arg1 is the row tapped in the dialog, so the item is the ResolveInfo of the
				// chosen app.
				ResolveInfo info = (ResolveInfo) adapter.getItem(arg1);
				Log.v("Share", info.activityInfo.packageName);


				// Packages whose name contains this substring get a link share through shareHelper
				// instead of a text intent. When ShareDialog.canShow is false, nothing is shared.
				if (info.activityInfo.packageName.contains("facebook")) {
					if (ShareDialog.canShow(ShareLinkContent.class)) {
						ShareLinkContent linkContent = new ShareLinkContent.Builder()
								.setContentUrl(Uri.parse("https://verses.example/app/"+bibleVersion+"/"+livro+"/"+capitulo+"/"+versiculo))
								.setQuote(anotacoes_texto)
								.build();
								shareHelper.show(linkContent);
					}
				}
				else  {
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, anotacoes_texto);
					((Activity) context).startActivity(intent);
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * Asks for confirmation before deleting; position is the one the row had when it was bound.
	 */
	class DeleteBookmarkListener implements View.OnClickListener {
        final BookmarkAdapter adapter;
        final int position;

        DeleteBookmarkListener(final BookmarkAdapter adapter, final int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(adapter.context).setMessage(adapter.context.getString(R.string.ebookmark)).setTitle(adapter.context.getString(R.string.bookmark)).setCancelable(true).setPositiveButton(adapter.context.getString(R.string.yes), new ConfirmDeleteListener(this, v)).setNegativeButton(adapter.context.getString(R.string.no), new DismissDialogListener(this)).show();
        }
		
		class DismissDialogListener implements DialogInterface.OnClickListener {
			final DeleteBookmarkListener deleteListener;
			
			DismissDialogListener(DeleteBookmarkListener deleteListener) {
				this.deleteListener = deleteListener;
			}
			
			/**
			 * The negative button needs no work here, because an AlertDialog button already closes
			 * the dialog.
			 */
			@Override
			public void onClick(DialogInterface p1, int p2) {

			}
		}
		
		class ConfirmDeleteListener implements DialogInterface.OnClickListener {
			final DeleteBookmarkListener deleteListener;
			final View view;
			
			ConfirmDeleteListener(DeleteBookmarkListener deleteListener, View view) {
				this.deleteListener = deleteListener;
				this.view = view;
			}
			
			@Override
			public void onClick(DialogInterface p1, int p2) {
				// the view's tag is the preference key of the bookmark
				Log.v("Removi", String.valueOf(view.getTag()));
				// The key is removed and committed synchronously before the row leaves the list.
				// The backup service is then notified so that the deletion reaches the next
				// backup.
				deleteListener.adapter.editor.remove(String.valueOf(view.getTag()));
				deleteListener.adapter.editor.commit();
				deleteListener.adapter.backupManager.dataChanged();
				deleteListener.adapter.removeItem(position);
			}
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * For example, positions 0, 8 and 16 give 1 and positions 1 to 7 give 0. onCreateViewHolder
	 * ignores the type, so both types inflate the same card layout.
	 */
	@Override
	public int getItemViewType(int position) {
		// every eighth position gets view type 1
		return (position % 8 == 0) ? 1 : 0;
 	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder onVie, final int position) {
		int viewtype = getItemViewType(position);

			// Any exception while binding, such as an item that is not a VerseEntry, is swallowed
			// and the row keeps whatever the recycled holder last showed.
			try {

				final BookmarkViewHolder holder = (BookmarkViewHolder) onVie;
                VerseEntry bookmarkEntry = (VerseEntry) items.get(position);
	                holder.titleText.setText(bookmarkEntry.getBook());
	                // The note text is parsed as HTML, so markup in a stored bookmark is rendered
	                // rather than shown literally.
	                holder.noteText.setText(Html.fromHtml(bookmarkEntry.getText()));
	                holder.typeLabel.setText(bookmarkEntry.getReference());
	                // getPosition() is used as a colour int for the marker tint.
	                holder.markerButton.setBackgroundTintList(ColorStateList.valueOf(bookmarkEntry.getPosition()));

	                // The card carries three tags: the book code derived from getChapter(), then
	                // getVerse() and getEndVerse() under the capitulo and versiculo keys. The
	                // click handler below reads them back under the same keys.
	                holder.cardView.setTag(R.string.livro, AppUtils.getBookCode(bookmarkEntry.getChapter()));
	                holder.cardView.setTag(R.string.capitulo, bookmarkEntry.getVerse());
	                holder.cardView.setTag(R.string.versiculo, bookmarkEntry.getEndVerse());

	                holder.cardView.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View p1) {
		                        try {
		                            // The verse to open is handed over through the livro, cap and
		                            // ver preferences before the activity starts. If a tag is
		                            // missing, the Integer unboxing fails and the exception is
		                            // dropped, so nothing opens.
		                            editor.putString("livro", String.valueOf(p1.getTag(R.string.livro)));
		                            editor.putInt("cap", (Integer) p1.getTag(R.string.capitulo));
		                            editor.putInt("ver", (Integer) p1.getTag(R.string.versiculo));
		                            editor.commit();
		                            backupManager.dataChanged();
		                            // A value of 1, which is also the default when the key is
		                            // unset, opens the drawer variant; any other value opens the
		                            // plain main activity.
		                            Integer chosen = prefs.getInt("escolheumenu",1);
		                            Intent drawer = new Intent(context, YourAppMainActivity.class);
		                            if (chosen == 1){	
			                                drawer = new Intent(context, YourAppMainActivityDrawer.class);
			                            }
		                            ((Activity)context).startActivity(drawer);
		                        }
		                        catch (Exception e){}
	                    }
	                });
				
	                // The copied text is the book name, a period and a space, then the raw note
	                // text, including any HTML markup it holds.
	                holder.copyButton.setTag(bookmarkEntry.getBook() + ". " + bookmarkEntry.getText());
	                holder.copyButton.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		                        clipboard.setText(String.valueOf(v.getTag()));
		                        Snackbar snackbar = Snackbar.make(holder.itemView, context.getString(R.string.copiarm), Snackbar.LENGTH_LONG);
		                        snackbar.show();
		                    }
		                });
	                // This tag is the preference key that a confirmed delete removes; with
	                // getNote() "n", getChapter() 3, getVerse() 16 and getEndVerse() 17 it is
	                // "n_3_16_17".
	                holder.eraseButton.setTag(bookmarkEntry.getNote()
                    + "_" + bookmarkEntry.getChapter()
                    + "_" + bookmarkEntry.getVerse()
                    + "_" + bookmarkEntry.getEndVerse());

                // Each bind makes a new delete listener holding the position bound now.
                holder.eraseButton.setOnClickListener(new DeleteBookmarkListener(this, position));

	                // The share button gets the same text as the copy button plus the same three
	                // verse tags as the card, which its click handler passes on to shareBookmark.
	                holder.shareButton.setTag(R.string.anotacoes_texto,bookmarkEntry.getBook()  + ". " + bookmarkEntry.getText());

                holder.shareButton.setTag(R.string.livro, AppUtils.getBookCode(bookmarkEntry.getChapter()));
                holder.shareButton.setTag(R.string.capitulo, bookmarkEntry.getVerse());
                holder.shareButton.setTag(R.string.versiculo, bookmarkEntry.getEndVerse());

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View p1) {
		                        shareBookmark(String.valueOf(p1.getTag(R.string.anotacoes_texto)),String.valueOf(p1.getTag(R.string.livro)),(Integer) p1.getTag(R.string.capitulo),(Integer) p1.getTag(R.string.versiculo));
	                    }
	                });

			}
			catch(Exception e){

			}


	}

    /**
     * viewType is not consulted, so every row uses cardbookmarklayout and a BookmarkViewHolder,
     * which onBindViewHolder relies on when it casts the holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext())
			.inflate(R.layout.cardbookmarklayout, parent, false);
		return new BookmarkViewHolder(view);
	}



    /**
     * Looks up the card's views once per inflated card, so binding does not repeat findViewById.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder
	{
        protected CardView cardView;
		private TextView titleText;
        private TextView noteText;
        private TextView typeLabel;
        private ImageView copyButton;
        private ImageView shareButton;
        private ImageView eraseButton;
	    private FloatingActionButton markerButton;

        BookmarkViewHolder(final View v)
		{
			super(v);
	        markerButton = (FloatingActionButton) v.findViewById(R.id.colorMarker);
            titleText = (TextView) v.findViewById(me.zhanghai.android.materialprogressbar.R.id.title);
	        noteText = (TextView) v.findViewById(R.id.nota);
            typeLabel = (TextView) v.findViewById(R.id.typeLabel);
            shareButton = (ImageView) v.findViewById(R.id.imageShare);
            copyButton = (ImageView) v.findViewById(R.id.imageCopy);
            eraseButton = (ImageView) v.findViewById(R.id.imageErase);
	        cardView = (CardView) v.findViewById(R.id.card_view);
		}
	}

}

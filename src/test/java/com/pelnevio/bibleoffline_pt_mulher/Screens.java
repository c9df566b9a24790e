package com.pelnevio.bibleoffline_pt_mulher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Collections;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the course, quiz and devotional tests share on top of {@link User}: a signed-in person, the dialog on top,
 *  list rows reached by scrolling as a user does, and reading what the app stored in the database stand-in. */
public final class Screens {
    private Screens() {}

    /** Signs the given person in, as the sign-in screen does. */
    public static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().updateCurrentUser(new FirebaseUser() {
            @Override public String getUid() { return uid; }
            @Override public String getProviderId() { return "password"; }
            @Override public String getDisplayName() { return name; }
            @Override public String getEmail() { return uid + "@example.com"; }
            @Override public Uri getPhotoUrl() { return null; }
            @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
        });
    }

    /** The launcher followed to the home screen. */
    public static Activity launchHome() {
        return User.launch();
    }

    /** A link opened on the device: the launcher given the link, followed to the home screen that handles it. */
    public static Activity openLink(String link) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link))
                .setComponent(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent());
        return User.start(intent);
    }

    /** Lets the screen draw a few frames, as a device does while a page slides (a pager's smooth scroll moves only
     *  when the screen draws). */
    public static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            User.idle();
            root.draw(new android.graphics.Canvas(bitmap));
        }
    }

    /** Waits until the activity shows the text; returns the view showing it. */
    public static TextView awaitText(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < 100 && User.withText(root, text) == null; i++) User.idle();
        TextView v = User.withText(root, text);
        assertNotNull("the screen shows no \"" + text + "\": " + User.shownText(root), v);
        return v;
    }

    /** The dialog shown last; it must be showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue("the dialog is not showing", d.isShowing());
        return d;
    }

    /** Taps the visible text in the dialog on top: a list entry (as its list does) or its nearest clickable parent. */
    public static void tapInDialog(String text) {
        tapIn(dialog().getWindow().getDecorView(), text);
    }

    /** Taps the visible text under root: a list entry (as its list does) or its nearest clickable parent. */
    public static void tapIn(View root, String text) {
        View v = User.withText(root, text);
        assertNotNull("the screen shows no \"" + text + "\": " + User.shownText(root), v);
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView) && !row.isClickable())
            row = (View) row.getParent();
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            assertTrue(User.visible(row));
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
            User.idle();
        } else {
            User.tap(row);
        }
    }

    /** Scrolls the list, as a user does, until a row shows the text; returns that text view. */
    public static TextView scrollTo(RecyclerView list, String text) {
        User.await("the list to fill", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getLayoutManager() instanceof LinearLayoutManager)
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            else
                list.scrollToPosition(i);
            User.idle();
            TextView found = User.withText(list, text);
            if (found != null && i + 1 < list.getAdapter().getItemCount()) {
                // bring the whole row into view, as a user scrolls on until the row he wants is on the screen
                int row = list.getChildAdapterPosition(list.findContainingItemView(found));
                if (row > i && list.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(row, 0);
                    User.idle();
                    found = User.withText(list, text);
                }
            }
            if (found != null) return found;
        }
        throw new AssertionError("no row shows \"" + text + "\" in the list of " + list.getAdapter().getItemCount() + " rows, "
                + list.getWidth() + "x" + list.getHeight() + " px: " + User.shownText(list));
    }

    /** Scrolls to the row showing the text and taps it (or its nearest clickable parent). */
    public static void tapRow(RecyclerView list, String text) {
        View v = scrollTo(list, text);
        while (!v.isClickable() && v.getParent() instanceof View && v.getParent() != list) v = (View) v.getParent();
        User.tap(v);
    }

    /** The first RecyclerView under root that a user sees. */
    public static RecyclerView list(View root) {
        if (root instanceof RecyclerView && User.visible(root)) return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    public static RecyclerView list(Activity a) {
        return list(a.getWindow().getDecorView());
    }

    /** The value the database stand-in holds at ref. */
    public static Object read(DatabaseReference ref) {
        final Object[] value = {"unread"};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}

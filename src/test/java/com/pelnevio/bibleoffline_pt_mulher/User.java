package com.pelnevio.bibleoffline_pt_mulher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelnevio.bibleoffline_pt_ra.android.resources.AudioPlaybackService;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.splash.Splash;
import java.io.File;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Drives the app as a user does in the tests: starts it from the launcher (or a link or push intent), follows the
 *  screens it opens, and taps only views that are shown with a size inside the screen (no forced layouts). */
public final class User {
    private User() {}

    /** The audio service that the last started screen binds to. */
    private static AudioPlaybackService audio;

    /** Waits for the screen to start the audio service with "action_play" and hands that intent to the bound service,
     *  as the system does; the device decodes the file as a chapter of the given length. Returns the intent. */
    public static Intent play(int durationMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] play = new Intent[1];
        await("the audio service is asked to play", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if ("action_play".equals(i.getAction())) play[0] = i;
            return play[0] != null;
        });
        File file = new File(app.getExternalFilesDir(null), play[0].getStringExtra("audio_url"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        audio.onStartCommand(play[0], 0, 1);
        idle();
        return play[0];
    }

    /** Drags a finger across the view, which must be visible, at height y from one fraction of its width to another. */
    public static void drag(View v, float y, float from, float to) {
        assertTrue(name(v) + " is not shown with a size on the screen", visible(v));
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * from, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, v.getWidth() * (from + (to - from) * i / 5), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, v.getWidth() * to, y, 0));
        idle();
    }

    /** The launcher intent (the Splash), followed to the screen it opens. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of the intent; one that finishes at once (a splash) is followed to the screen it opens.
     *  A bound audio service answers with its own binder, as on a device. */
    public static Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent audio = new Intent(app, AudioPlaybackService.class);
        User.audio = Robolectric.buildService(AudioPlaybackService.class, audio).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(audio.getComponent(), User.audio.onBind(audio));
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            // The Splash moves on from a background thread: wait for it to finish.
            for (int i = 0; i < 100 && !a.isFinishing() && a instanceof Splash; i++) {
                Thread.sleep(50);
                idle();
            }
            for (int i = 0; i < 100 && a.isFinishing(); i++) {
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null && next.getComponent() != null) return start(next);
                Thread.sleep(50);
                idle();
            }
            return a;
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen that the activity opened last (after a tap), started and shown. */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", next);
        assertNotNull("the opened intent names no screen: " + next, next.getComponent());
        return start(next);
    }

    /** Runs what the main looper has due, and lets background work land (up to the given number of 100-ms rounds). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits (up to 20 s of real time, for a loaded machine) for the condition, running the main looper between tries. */
    public static void await(String what, java.util.function.BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return;
            idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("timed out waiting: " + what, done.getAsBoolean());
    }

    /** True when a user can see the view: shown, with a size, and at least partly inside the screen. */
    public static boolean visible(View v) {
        Rect r = new Rect();
        return v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r)
                && r.width() > 0 && r.height() > 0;
    }

    /** Taps the view, which must be visible to a user. */
    public static void tap(View v) {
        assertNotNull("no such view", v);
        assertTrue(name(v) + " is not shown with a size on the screen", visible(v));
        assertTrue(name(v) + " did not take the tap", v.performClick());
        idle();
    }

    /** Taps the view of that id in the activity. */
    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Taps the visible text (or its nearest clickable parent) in the activity's window. */
    public static void tapText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull("no visible view shows \"" + text + "\"", v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    /** The first visible TextView under root whose text contains the given text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && visible(root) && ((TextView) root).getText().toString().contains(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Every visible text under root, one a line. */
    public static String shownText(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView && visible(v)) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private static String name(View v) {
        try { return "view #" + v.getResources().getResourceEntryName(v.getId()); }
        catch (RuntimeException e) { return v.getClass().getSimpleName(); }
    }
}

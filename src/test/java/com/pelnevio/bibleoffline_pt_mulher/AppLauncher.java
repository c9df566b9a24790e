/*
 * Launches an activity under Robolectric at 411x891dp, xxhdpi, with native graphics. The activity
 * comes from the "activity" property or, when that is empty, the package's launcher intent. If
 * "click" names a view id, it clicks that view and follows an explicitly started activity. It then
 * prints an indented view tree and saves the decor view as a PNG to the "screenshot" path.
 */
package com.pelnevio.bibleoffline_pt_mulher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** "Starts the app" under Robolectric: launcher activity (or -Dactivity=Name, a splash followed to the screen it opens), optional -Dclick=id_name
 *  (follows a started Intent), prints the view tree, writes the screen to -Dscreenshot (target/screen.png).
 *  Not matched by surefire's default includes: mvn -B test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName(), name = System.getProperty("activity", "");
        // A name with a dot that does not start with one, such as "ui.Main", is a full class name.
        // ".Main" and "Main" both become the package name followed by ".Main".
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent().setClassName(app, name.contains(".") && !name.startsWith(".") ? name
                        : pkg + (name.startsWith(".") ? "" : ".") + name);
        Activity activity = User.start(intent);   // follows a splash; binds the audio service as a device does
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(click, "id", pkg)).performClick();
            // Advances the paused main looper by one second, so work the click posted, and the
            // start request, run before the check.
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only an intent with a component is followed; otherwise the clicked screen stays the
            // one dumped and drawn.
            if (next != null && next.getComponent() != null) activity = User.start(next);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder("== " + activity.getClass().getName() + " ==\n");
        dump(root, 0, tree);
        System.out.print(tree);
        // The size is the decor view's size from the last layout pass; the PNG encoder ignores the
        // quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));                 // software draw; no status bar, toasts or dialogs
        File out = new File(System.getProperty("screenshot", "target/screen.png")).getAbsoluteFile();
        // getAbsoluteFile ensures there is a parent to create, even for a bare file name such as
        // "shot.png".
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + " -> " + out);
    }

    /**
     * In PAUSED looper mode posted tasks run only when the test advances the clock; idleFor also
     * runs delayed tasks that fall due within the second.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); } // looper is PAUSED

    private static void dump(View v, int depth, StringBuilder sb) {
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids that have no resource entry make getResourceEntryName throw
            // Resources.NotFoundException, a RuntimeException, so the raw id is printed in hex.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        // Each line shows the position (left, top) within the parent and the size in pixels; any
        // visibility other than VISIBLE, INVISIBLE or GONE, is marked hidden.
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ').append(v.getWidth())
          .append('x').append(v.getHeight()).append(']').append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)").append('\n');
        // Children are visited in index order, one indent level deeper, so the output follows the
        // view hierarchy depth-first.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
    }
}

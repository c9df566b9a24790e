/*
 * Adds the home-screen widget through Robolectric's AppWidgetManager shadow and checks the verse
 * it shows and where a tap on it leads. The title's reference, the started intent's extras and the
 * verseswidget resource list are checked against each other. The test therefore holds for
 * whichever listed verse is picked.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;

import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelaWidgetTest {
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void updateShowsAListedVerseFromTheBibleAndTapOpensHomeThere() {
        Locale.setDefault(new Locale("pt", "BR"));
        Application app = RuntimeEnvironment.getApplication();
        // createWidget runs the provider's update, which fills the views read below.
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TelaWidget.class, R.layout.widget);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);

        String title = ((TextView) widget.findViewById(R.id.w_title_verse)).getText().toString();
        String verse = ((TextView) widget.findViewById(R.id.w_verse)).getText().toString();
        // The title must have a name, " - ", chapter.verse and a colon, such as "Name - 3.16:".
        assertTrue(title, title.matches("\\S.* - \\d+\\.\\d+:"));
        assertTrue("verse text from the sample Bible", verse.length() > 10);

        widget.findViewById(R.id.w_widget_click).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(YourAppMainActivityDrawer.class.getName(), open.getComponent().getClassName());
        // Rebuilt from the tap's extras as "chapter.verse:". For example, capw 3 and verw 16 give
        // "3.16:", which the title must end with.
        String ref = open.getStringExtra("capw") + "." + open.getStringExtra("verw") + ":";
        assertTrue(title + " / " + ref, title.endsWith(" - " + ref));
        // Each verseswidget entry has the form "livrow|capw|verw", so the opened verse must be one
        // of them.
        assertTrue(java.util.Arrays.asList(app.getResources().getStringArray(R.array.verseswidget)).contains(
                open.getStringExtra("livrow") + "|" + open.getStringExtra("capw") + "|" + open.getStringExtra("verw")));
    }
}

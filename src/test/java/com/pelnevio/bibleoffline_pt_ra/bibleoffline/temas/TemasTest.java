package com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The topics tab: a topic opens its verses, read from the bible; the order switch sorts them by book. */
@RunWith(RobolectricTestRunner.class)
public class TemasTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void portugueseDevice() {
        Locale.setDefault(new Locale("pt", "BR"));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    @Test
    public void tappingATopicOpensItsVerses() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TemasFragment()).commitNow();
        RecyclerView list = laidOut(host.findViewById(R.id.temasList));
        String[] temas = context.getResources().getStringArray(R.array.temas);
        assertEquals(temas.length, list.getChildCount());
        list.getChildAt(3).findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(TemasInsideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Criação", next.getStringExtra("palavra"));
        assertEquals("01O_1_1-5@01O_2_1-3@19O_19_1", next.getStringExtra("verses"));
    }

    private static String reference(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(me.zhanghai.android.materialprogressbar.R.id.title)).getText().toString();
    }

    @Test
    public void versesShowTheirTextAndTheOrderSwitchSortsByBook() {
        Intent intent = new Intent(context, TemasInsideActivity.class)
                .putExtra("palavra", "Consolo").putExtra("verses", "19O_23_1@01O_1_1-2");
        TemasInsideActivity activity = Robolectric.buildActivity(TemasInsideActivity.class, intent).setup().get();
        RecyclerView list = laidOut(activity.findViewById(R.id.cardList));
        assertEquals(2, list.getChildCount());
        assertTrue(reference(list, 0), reference(list, 0).endsWith(" 23:1"));
        String genesis = ((TextView) list.getChildAt(1).findViewById(R.id.nota)).getText().toString();
        assertTrue(genesis, genesis.startsWith("No princípio criou Deus os céus e a terra."));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_order));
        assertTrue(context.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("reorder_temas", false));
        list = laidOut(activity.findViewById(R.id.cardList));
        assertTrue(reference(list, 0), reference(list, 0).endsWith(" 1:1-2"));
    }
}

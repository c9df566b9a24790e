package com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation;
import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Academy: one card per course of remote config academialista; a tap opens the course's welcome with its code and days. */
@RunWith(RobolectricTestRunner.class)
public class AcademiaMainActivityTest {
    private Map<String, String> remote;

    @SuppressWarnings("unchecked")
    @Before
    public void courses() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Field f = FirebaseRemoteConfig.class.getDeclaredField("values");
        f.setAccessible(true);
        remote = (Map<String, String>) f.get(FirebaseRemoteConfig.getInstance());
        remote.put("academialista", "{\"academia_cod\":[\"lideranca\",\"evangelismo\"],"
                + "\"academia_title\":[\"Liderança\",\"Evangelismo\"],"
                + "\"academia_subtitle\":[\"Servir como Jesus\",\"Anunciar o evangelho\"],"
                + "\"academia_dias\":[12,7]}");
    }

    @After
    public void clear() {
        remote.remove("academialista");
    }

    @Test
    public void listsCoursesAndATapOpensTheCourse() {
        AcademiaMainActivity activity = Robolectric.buildActivity(AcademiaMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.academiaRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Evangelismo", ((TextView) second.itemView.findViewById(R.id.string_titulo)).getText().toString());

        second.itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoasVindasAnimation.class.getName(), opened.getComponent().getClassName());
        assertEquals("evangelismo", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_PLAN_COD));
        assertEquals("Evangelismo", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_TITLE));
        assertEquals("7", opened.getStringExtra(ReflexaoTextoActivityAnimation.EXTRA_DIAS));
    }
}

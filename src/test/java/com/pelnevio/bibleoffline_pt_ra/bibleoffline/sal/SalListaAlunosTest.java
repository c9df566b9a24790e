package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import ids.ViewIds;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The SAL teacher's side: his students, one student's lessons, the certificate, removing a student. */
@RunWith(RobolectricTestRunner.class)
public class SalListaAlunosTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DatabaseReference db;

    private static class Teacher extends FirebaseUser {
        @Override public String getUid() { return "prof1"; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return "Pastor João"; }
        @Override public String getEmail() { return "joao@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Before
    public void teacherWithTwoStudents() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.getInstance().updateCurrentUser(new Teacher());
        db = FirebaseDatabase.getInstance("https://app-database.example/").getReference("");
        db.child("gep").child("users").child("prof1").child("listaalunos").setValue(map(
                "a1", map("displayName", "Ana", "key", "a1"),
                "a2", map("displayName", "Beto", "key", "a2", "cancelado", true)));
        db.child("gep").child("users").child("a1").child("referred_by").setValue("prof1");
        Map<String, Object> lessons = new HashMap<>();
        for (int i = 1; i <= 14; i++) {
            lessons.put(String.format("aula%02d", i), map("ativo", true, "certificado", i == 14));
        }
        db.child("gep").child("tarefas").child("a1").setValue(lessons);
    }

    private static RecyclerView laidOut(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(ViewIds.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list;
    }

    private static String title(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void teacherSeesHisActiveStudentsAndOpensOnesLessons() {
        SalListaAlunosActivity activity = Robolectric.buildActivity(SalListaAlunosActivity.class).setup().get();
        RecyclerView list = laidOut(activity);
        assertEquals(1, list.getChildCount());
        assertEquals("Ana", title(list, 0));
        assertEquals(View.GONE, activity.findViewById(ViewIds.emptyCard).getVisibility());

        list.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalListaAlunosAulasActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("userkey"));
        assertEquals("Ana", next.getStringExtra("nomealuno"));
    }

    private SalListaAlunosAulasActivity lessonsOfAna() {
        Intent intent = new Intent(context, SalListaAlunosAulasActivity.class)
                .putExtra("userkey", "a1").putExtra("nomealuno", "Ana");
        return Robolectric.buildActivity(SalListaAlunosAulasActivity.class, intent).setup().get();
    }

    @Test
    public void afterLesson14TheLastCardOpensTheStudentsCertificate() {
        SalListaAlunosAulasActivity activity = lessonsOfAna();
        RecyclerView list = laidOut(activity);
        assertEquals(15, list.getChildCount());
        assertEquals(context.getResources().getStringArray(R.array.sal_titulos)[0], title(list, 0));
        assertEquals(context.getString(R.string.sal_certificado), title(list, 14));

        list.getChildAt(14).findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CertificadoSal.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("tipo", true));
        assertEquals("Ana", next.getStringExtra("nomeAluno"));
        assertEquals("a1", next.getStringExtra("userkey"));
    }

    @Test
    public void removingAStudentDropsHimFromTheTeachersList() {
        SalListaAlunosAulasActivity activity = lessonsOfAna();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.erasehistory));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SalListaAlunosActivity teacher = Robolectric.buildActivity(SalListaAlunosActivity.class).setup().get();
        RecyclerView list = laidOut(teacher);
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, teacher.findViewById(ViewIds.emptyCard).getVisibility());
        final Object[] referredBy = {"unread"};
        db.child("gep").child("users").child("a1").child("referred_by").addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(com.google.firebase.database.DataSnapshot s) { referredBy[0] = s.getValue(); }
                    @Override public void onCancelled(com.google.firebase.database.DatabaseError e) { }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(referredBy[0]);
    }
}

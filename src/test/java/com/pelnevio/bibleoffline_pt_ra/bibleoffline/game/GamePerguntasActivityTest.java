package com.pelnevio.bibleoffline_pt_ra.bibleoffline.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnevio.bibleoffline_pt_mulher.R;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A ranked quiz round over the seeded "arca" questions: the right answer scores and is stored for the ranking. */
@RunWith(RobolectricTestRunner.class)
public class GamePerguntasActivityTest {
    private final Locale before = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    private static class Player extends FirebaseUser {
        @Override public String getUid() { return "jogador1"; }
        @Override public String getProviderId() { return "password"; }
        @Override public String getDisplayName() { return "Maria"; }
        @Override public String getEmail() { return "maria@example.com"; }
        @Override public Uri getPhotoUrl() { return null; }
        @Override public List<? extends UserInfo> getProviderData() { return Collections.singletonList(this); }
    }

    @Before
    public void signedInPortuguesePlayer() {
        Locale.setDefault(new Locale("pt", "BR"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        FirebaseAuth.getInstance().updateCurrentUser(new Player());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    private static Object read(DatabaseReference ref) {
        final Object[] value = {"unread"};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    private GamePerguntasActivity playArca() {
        Intent intent = new Intent(context, GamePerguntasActivity.class)
                .putExtra("modojogo", "perguntasrank").putExtra("tipo", "arca");
        GamePerguntasActivity activity = Robolectric.buildActivity(GamePerguntasActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the 3-2-1 countdown, then a second of the question
        assertEquals("Quantos dias e noites choveu sobre a terra?",
                ((TextView) activity.findViewById(R.id.pergunta)).getText().toString());
        RecyclerView answers = activity.findViewById(R.id.cardList);
        answers.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 1080, 8000);
        assertEquals(4, answers.getChildCount());
        return activity;
    }

    @Test
    public void theRightAnswerScoresAndIsStoredForTheRanking() {
        GamePerguntasActivity activity = playArca();
        RecyclerView answers = activity.findViewById(R.id.cardList);
        answers.getChildAt(1).performClick(); // "Quarenta"
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.respostaLinear).getVisibility());
        DatabaseReference me = FirebaseDatabase.getInstance("https://quiz-db.example/").getReference()
                .child("jogos").child("users").child("jogador1");
        long points = ((Number) read(me.child("pontuacaop"))).longValue();
        assertTrue("points " + points, points > 0);
        assertEquals(-points, ((Number) read(me.child("pontuacaon"))).longValue());
        assertEquals(Boolean.TRUE, read(me.child("arca").child("respostas").child("001").child("acerto")));
        assertEquals("b", read(me.child("arca").child("respostas").child("001").child("resposta")));
    }

    @Test
    public void aWrongAnswerScoresNothingAndIsStoredAsMissed() {
        GamePerguntasActivity activity = playArca();
        RecyclerView answers = activity.findViewById(R.id.cardList);
        answers.getChildAt(0).performClick(); // "Sete"
        shadowOf(Looper.getMainLooper()).idle();
        DatabaseReference me = FirebaseDatabase.getInstance("https://quiz-db.example/").getReference()
                .child("jogos").child("users").child("jogador1");
        assertEquals(0L, ((Number) read(me.child("pontuacaop"))).longValue());
        assertEquals(Boolean.FALSE, read(me.child("arca").child("respostas").child("001").child("acerto")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.respostaLinear).getVisibility());
    }
}

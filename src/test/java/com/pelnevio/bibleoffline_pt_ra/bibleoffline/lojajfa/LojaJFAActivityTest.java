/*
 * Starts the store page from its own intent and checks that it shows four cards, each matching one
 * entry of the titles array and the opens array by index. For each card it checks the shown text
 * and that a tap starts the matching purchase activity.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ads.RemoveAdsActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mensagem.BuyMsgActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity;

import com.pelnevio.bibleoffline_pt_mulher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store page (nothing in the app opens it, so it starts at its own intent): one card per item of remote config
 *  lojajfa, each opening the purchase screen of its code. */
@RunWith(RobolectricTestRunner.class)
public class LojaJFAActivityTest {

    @Test
    public void eachStoreCardShowsAndOpensItsPurchase() {
        Activity store = User.start(new Intent(RuntimeEnvironment.getApplication(), LojaJFAActivity.class));
        RecyclerView list = store.findViewById(R.id.recyclerView);
        // Four cards, the same as the length of the two arrays below.
        assertEquals(4, list.getAdapter().getItemCount());
        String[] titles = {"NIV com áudio\nTexto e áudio em inglês", "A Mensagem", "Apostólica", "Remover anúncios\nLeia sem anúncios"};
        Class<?>[] opens = {NivLiveBuyActivity.class, BuyMsgActivity.class, SubApostolicaActivity.class, RemoveAdsActivity.class};
        for (int i = 0; i < titles.length; i++) {
            list.scrollToPosition(i);
            User.idle();
            // Each card is scrolled into view and the looper is idled first, so its holder is
            // bound.
            View card = list.findViewHolderForAdapterPosition(i).itemView;
            // The card's shown text is the failure message, so a mismatch prints what the card
            // actually showed.
            assertTrue(User.shownText(card), User.shownText(card).contains(titles[i]));
            User.tap(card);
            // getNextStartedActivity removes the intent it returns, so each loop step checks only
            // the start caused by its own tap.
            assertEquals(opens[i].getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

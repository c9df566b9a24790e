/*
 * Checks the dictionary path using the default ApoPack pack, whose dicionario.json holds two
 * entries, Apóstolo and Graça. After the menu card opens the word list, a row tap starts a detail
 * screen, and the test reads that screen's title and its texto view.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the Apostolica menu, "Dicionário" lists the words of dicionario/dicionario.json of the unpacked pack;
 *  a word's row opens its meaning. */
@RunWith(RobolectricTestRunner.class)
public class DicionarioMainActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void wordRowOpensItsMeaning() throws Exception {
        Activity words = ApoPack.openCard(ApoPack.buyAndOpenMenu(), "Dicionário");
        // Graça is the second entry, so a correct result shows the tap opens the entry it names
        // and not simply the first row.
        User.tapText(words, "Graça");
        Activity word = User.next(words);
        assertEquals("Graça", word.getTitle().toString());
        // This must equal the texto field of the same JSON entry whose termo became the title.
        assertEquals("Favor imerecido de Deus.", ((TextView) word.findViewById(R.id.texto)).getText().toString());
    }
}

/*
 * Checks the song list. Its data is not inside the zip pack but in a separate JSON file that the
 * app fetches from the base URL, which buyAndOpenMenu points at the local server folder. The file
 * is written first, the menu and list are opened, both books' songs are awaited, and a song's row
 * opens its lyrics screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelnevio.bibleoffline_pt_mulher.R;
import com.pelnevio.bibleoffline_pt_mulher.User;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ApoPack;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the Apostolica menu, "Renascer Praise" lists the songs of every book of the server's
 *  renascerpraise.json; a song's row opens its lyrics. */
@RunWith(RobolectricTestRunner.class)
public class RPraiseMainActivityTest {

    @After
    public void reset() {
        ApoPack.reset();
    }

    @Test
    public void songRowOpensItsLyrics() throws Exception {
        // The file sits under res/xml of the same server folder as tapostolica/apostolica.zip.
        File xml = new File(ApoPack.server(), "res/xml");
        xml.mkdirs();
        // It is written before buyAndOpenMenu, so it already exists when the list screen fetches
        // it.
        try (FileOutputStream out = new FileOutputStream(new File(xml, "renascerpraise.json"))) {
            // There are two books with one song each. The list must show the songs of both, not
            // only those of the first.
            out.write(("[{\"musicas\":[{\"titulo\":\"Aleluia\",\"letra\":\"Aleluia ao Rei\"}]},"
                    + "{\"musicas\":[{\"titulo\":\"Vitória\",\"letra\":\"Vitória em Cristo\"}]}]").getBytes(StandardCharsets.UTF_8));
        }
        Activity songs = ApoPack.openCard(ApoPack.buyAndOpenMenu(), "Renascer Praise");
        // The test waits for the song of the second book, because the list can fill after the
        // screen starts.
        User.await("the songs are listed", () -> User.withText(songs.getWindow().getDecorView(), "Vitória") != null);
        assertTrue(User.shownText(songs.getWindow().getDecorView()).contains("Aleluia"));
        User.tapText(songs, "Vitória");
        Activity song = User.next(songs);
        assertEquals("Vitória", song.getTitle().toString());
        // Both the title and the lyrics must come from the entry that was tapped.
        assertEquals("Vitória em Cristo", ((TextView) song.findViewById(R.id.texto)).getText().toString());
    }
}

/*
 * Opens a gzip-compressed UTF-8 asset whose name is built from filterAssets, and returns the lines
 * containing filter in file order. If an IOException occurs, the lines collected so far are
 * returned, and the reader is closed in every case.
 */
package app.bible.ui;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class AssetLineReader {

    public static ArrayList<String> readMatchingLines(Context context, String filter, String filterAssets) {
        ArrayList<String> lines = new ArrayList<String>();

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(
                            context.getAssets().open("libcompatv"+filterAssets+".jar")),
                    "UTF-8"));

            // The first line is read here and is never tested, because the loop reads the next
            // line before it checks anything; matching starts at the second line.
            String sLine = in.readLine();
            while (sLine != null) {
                sLine = in.readLine();

                if ((sLine != null) && (sLine.contains(filter))) {
                    lines.add(new String(sLine));
                }
            }
        } catch (IOException e) {
            // Ignora silenciosamente — retorna lista parcial/vazia
        } finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }
        }

        return lines;
    }
}

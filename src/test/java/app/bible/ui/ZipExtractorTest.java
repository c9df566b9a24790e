/*
 * Builds a one-entry ZIP in the app's cache directory, then flips one byte of the entry's stored
 * data. It expects ZipExtractor.unzip to report the damage by throwing IOException.
 */
package app.bible.ui;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Test
    public void aCorruptArchiveIsReportedAsFailed() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("Introdução à Bíblia Apostólica".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // a damaged byte in the entry's data, which starts after the 30-byte header and the name
        try (RandomAccessFile f = new RandomAccessFile(zip, "rw")) {
            // The name "a.txt" is 5 bytes, so the data starts at 30 + 5 = 35 and offset 36 is its
            // second byte. XOR with 0xff inverts every bit, so the byte always changes, whatever
            // its value.
            f.seek(36);
            int b = f.read();
            f.seek(36);
            f.write(b ^ 0xff);
        }
        // The output path ends in "/" and the third argument is the cache directory itself.
        ZipExtractor extractor = new ZipExtractor(zip.getPath(), new File(dir, "out").getPath() + "/", dir.getPath());
        assertThrows(IOException.class, extractor::unzip);
    }
}

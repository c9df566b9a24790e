/*
 * Extracts a zip archive into a destination directory, entry by entry. The constructor creates the
 * destination first, and unzip then streams each entry. Each path is built by joining the
 * destination string and the entry name. Extraction stops silently at the first entry whose
 * canonical path falls outside the destination, leaving the files written so far in place.
 */
package app.bible.ui;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private String rootDir;
    private String destDir;
    private String zipPath;

    public ZipExtractor(String zipPath, String destDirPath, String rootDirPath) {
        this.zipPath = zipPath;
        this.destDir = destDirPath;
        this.rootDir = rootDirPath;

        // An empty name makes ensureDirectory act on destDir itself, so the destination exists
        // before unzip runs.
        this.ensureDirectory("");
    }

    private void ensureDirectory(String dirName) {
        // We ignore the response.
        File dirFile = new File(destDir + dirName);

        if (!dirFile.isDirectory()) {
            dirFile.mkdirs();
        }
    }

    public void unzip() throws IOException {
        try (FileInputStream fin = new FileInputStream(zipPath);
             ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry ze = null;
            // Canonical form resolves "..", symbolic links and any trailing separator, so it can
            // be compared with each entry's canonical path.
            String destDirPath = new File(destDir).getCanonicalPath();
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());

                // Plain concatenation with no separator: destDir needs a trailing separator, or
                // "a.txt" under "/data/x" becomes "/data/xa.txt", fails the check and stops
                // extraction.
                File newFile = new File(destDir + ze.getName());
                String destFilePath = newFile.getCanonicalPath();
                // Example: destDir "/data/x/" and entry "../y.txt" resolve to "/data/y.txt", which
                // neither equals "/data/x" nor starts with "/data/x/", so unzip returns here.
                if (!destFilePath.equals(destDirPath)
                        && !destFilePath.startsWith(destDirPath + File.separator)) {
                    // Stop on an entry that resolves outside the destination directory (zip slip).
                    return;
                }

                if(ze.isDirectory()) {
                    ensureDirectory(ze.getName());
                } else {
                    // Creates missing parent folders, because an archive may list a file before
                    // its directory entry, or never list the directory at all.
                    newFile.getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(destDir + ze.getName())) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive, so each file gets only its own bytes.
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }

                        fout.close();
                    }
                    // Advances the stream past this entry before getNextEntry reads the next
                    // header.
                    zin.closeEntry();
                }
            }
            zin.close();
        } catch(Exception e) {
            // Every failure is logged and passed on, so a caller can tell a partial extraction from
            // a complete one.
            Log.e("Decompress", "unzip", e);
            throw e;
        }
    }
}

package app.nearby;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    /*The sole job of this class is to download the String data from the provided URL*/
    public String download(String url) throws IOException {
        // A failure inside the try is logged and then rethrown to the caller. The closes in the
        // finally block can also throw IOException.
        String data = "";
        HttpURLConnection conn = null;
        InputStream iStream = null;
        try {
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.connect();

            iStream = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            // readLine drops line terminators, and lines are appended with no separator. A
            // multi-line body therefore comes back joined into one line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            Log.d("downloadUrl", data.toString());
            br.close();
        } catch (Exception e) {
            Log.d("Exception", e.toString());
            throw e;
        } finally {
            // This is null when the connection or the request failed before the stream was
            // obtained.
            if (iStream != null) {
                iStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return data;
    }
}

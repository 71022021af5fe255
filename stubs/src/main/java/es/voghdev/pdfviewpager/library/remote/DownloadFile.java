/* Stand-in for the PdfViewPager library (es.voghdev.pdfviewpager.library), which no registry serves:
 * only the members this app calls. Written for this project. */
package es.voghdev.pdfviewpager.library.remote;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL to a file on a background thread; the Listener is called on the main thread. */
public class DownloadFile {

    public interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        /** Bytes received so far and the total (-1 when the server does not say). */
        void onProgressUpdate(int progress, int total);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public DownloadFile(Listener listener) {
        this.listener = listener;
    }

    public void download(final String url, final String destinationPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, destinationPath);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destinationPath);
                        }
                    });
                } catch (final Exception e) {
                    new File(destinationPath).delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }, "pdf-download").start();
    }

    private void fetch(String url, String destinationPath) throws IOException {
        if (url == null || url.isEmpty()) throw new IOException("no url");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setInstanceFollowRedirects(true);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destinationPath);
            try {
                byte[] buffer = new byte[8192];
                int received = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    received += n;
                    final int progress = received;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgressUpdate(progress, total);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        if (listener != null) mainHandler.post(runnable);
    }
}

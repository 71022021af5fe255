/* Stand-in for the PdfViewPager library (es.voghdev.pdfviewpager.library), which no registry serves:
 * only the members this app calls. Written for this project. */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.io.File;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

/**
 * A ViewPager for a PDF at a URL: construction starts downloading it into the cache dir and
 * calls the listener (onProgressUpdate, then onSuccess with the file's path, or onFailure); the
 * caller then sets a PDFPagerAdapter over that path.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        new DownloadFile(listener).download(url, destination(context, url).getAbsolutePath());
    }

    public RemotePDFViewPager(Context context) {
        super(context);
    }

    public RemotePDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** cacheDir/pdf/<hash of url>_<last path segment of url>, ending in .pdf. */
    private static File destination(Context context, String url) {
        File dir = new File(context.getCacheDir(), "pdf");
        dir.mkdirs();
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (!name.toLowerCase().endsWith(".pdf")) name += ".pdf";
        return new File(dir, Integer.toHexString(url == null ? 0 : url.hashCode()) + "_" + name);
    }
}

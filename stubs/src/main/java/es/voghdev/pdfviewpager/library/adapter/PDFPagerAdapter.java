/* Stand-in for the PdfViewPager library (es.voghdev.pdfviewpager.library), which no registry serves:
 * only the members this app calls. Written for this project. */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * One page per PDF page, each rendered by android.graphics.pdf.PdfRenderer into an ImageView as
 * wide as the screen. close() frees the renderer (the pager then shows no pages).
 */
public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        try {
            descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            close(); // not a readable PDF: no pages
        }
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setBackgroundColor(Color.WHITE);
        Bitmap page = render(position);
        if (page != null) view.setImageBitmap(page);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The page drawn on white at the screen's width (PdfRenderer opens one page at a time). */
    private synchronized Bitmap render(int position) {
        if (renderer == null) return null;
        PdfRenderer.Page page = renderer.openPage(position);
        try {
            int width = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Frees the renderer and the file. */
    public synchronized void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
            descriptor = null;
        }
    }
}

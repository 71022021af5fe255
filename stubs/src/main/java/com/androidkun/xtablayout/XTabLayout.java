/* Stand-in for the XTabLayout library (com.androidkun.xtablayout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.androidkun.xtablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs bound to a ViewPager: one tab per page, titled with the adapter's page
 * title; tapping a tab turns the pager, turning the pager selects the tab, and every selection is
 * reported to the OnTabSelectedListeners. The selected tab is bold and underlined.
 */
public class XTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its position and its text. */
    public static final class Tab {
        private final TextView view;
        private final int position;

        Tab(TextView view, int position) {
            this.view = view;
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public CharSequence getText() {
            return view.getText();
        }

        public void setText(CharSequence text) {
            view.setText(text);
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private Tab selected;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromAdapter();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position >= 0 && position < tabs.size() && tabs.get(position) != selected) {
                selectTab(tabs.get(position));
            }
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            setAdapter(newAdapter);
        }
    };

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads none of the library's own styling attributes, which reach only the
     * HorizontalScrollView superclass, whereas the library styles its tabs, text and indicator
     * from them. Here the indicator is always 2dp tall and takes the theme's colorAccent, or a
     * fixed fallback color when the theme gives none. Every tab takes an equal share of the row's
     * width.
     */
    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        indicatorPaint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFFFF4081);
        setWillNotDraw(false);
    }

    /** Makes one tab per page of the pager's adapter and keeps tabs and pager in step. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterChangeListener);
        }
        viewPager = pager;
        if (pager == null) {
            setAdapter(null);
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        setAdapter(pager.getAdapter());
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(adapterObserver);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(adapterObserver);
        populateFromAdapter();
    }

    private void populateFromAdapter() {
        strip.removeAllViews();
        tabs.clear();
        selected = null;
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(title == null ? "" : title);
            final Tab tab = new Tab(view, i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            tabs.add(tab);
            strip.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        if (!tabs.isEmpty()) {
            int current = viewPager == null ? 0 : viewPager.getCurrentItem();
            selectTab(tabs.get(Math.max(0, Math.min(current, tabs.size() - 1))));
        }
    }

    /** A tap on an already selected tab reselects it; otherwise the tab becomes the selected one. */
    private void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(tab);
            return;
        }
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
            t.view.setTypeface(t == tab ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        invalidate();
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            if (old != null) l.onTabUnselected(old);
            l.onTabSelected(tab);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected == null) return;
        View v = selected.view;
        canvas.drawRect(v.getLeft(), getHeight() - indicatorHeight, v.getRight(), getHeight(), indicatorPaint);
    }
}

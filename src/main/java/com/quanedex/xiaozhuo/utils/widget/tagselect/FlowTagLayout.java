package com.quanedex.xiaozhuo.utils.widget.tagselect;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its adapter's tag views in rows, wrapping to a new row when one is full. Tags can be
 * selected (none, single or multiple, see setTagCheckedMode); a selected tag's view is
 * setSelected(true). The view is rebuilt whenever the adapter's data changes, taking the
 * selection from the adapter when it implements OnInitSelectedPosition.
 */
public class FlowTagLayout extends ViewGroup {
    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    /**
     * Told about each tap on a tag in single or multiple mode: the tag's new state, the positions
     * now selected, and the tag's position.
     */
    public interface OnTagSelectListener {
        void onItemSelect(FlowTagLayout parent, View view, boolean selected, List<Integer> selectedList, int position);
    }

    private ListAdapter mAdapter;
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadData();
        }
    };
    private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
    private OnTagSelectListener mOnTagSelectListener;
    private final SparseBooleanArray mCheckedTagArray = new SparseBooleanArray();

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        reloadData();
    }

    public void setTagCheckedMode(int tagMode) {
        mTagCheckMode = tagMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        mOnTagSelectListener = onTagSelectListener;
    }

    private void reloadData() {
        removeAllViews();
        mCheckedTagArray.clear();
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View childView = mAdapter.getView(i, null, this);
            boolean selected = mAdapter instanceof OnInitSelectedPosition
                    && ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i);
            mCheckedTagArray.put(i, selected);
            childView.setSelected(selected);
            addView(childView);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClick(childView, position);
                }
            });
        }
    }

    private void onTagClick(View view, int position) {
        if (mTagCheckMode == FLOW_TAG_CHECKED_NONE) return;
        boolean selected = !mCheckedTagArray.get(position);
        if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE && selected) {
            for (int i = 0; i < mCheckedTagArray.size(); i++) {
                int key = mCheckedTagArray.keyAt(i);
                if (mCheckedTagArray.get(key)) {
                    mCheckedTagArray.put(key, false);
                    getChildAt(key).setSelected(false);
                }
            }
        }
        mCheckedTagArray.put(position, selected);
        view.setSelected(selected);
        if (mOnTagSelectListener != null) {
            List<Integer> selectedList = new ArrayList<>();
            for (int i = 0; i < mCheckedTagArray.size(); i++) {
                if (mCheckedTagArray.valueAt(i)) selectedList.add(mCheckedTagArray.keyAt(i));
            }
            mOnTagSelectListener.onItemSelect(this, view, selected, selectedList, position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (widthMode != MeasureSpec.UNSPECIFIED && lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
                maxWidth = Math.max(maxWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        maxWidth = Math.max(maxWidth, lineWidth);
        totalHeight += lineHeight;
        setMeasuredDimension(
                resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (childLeft > getPaddingLeft() && childLeft + childWidth > maxRight) {
                childLeft = getPaddingLeft();
                childTop += lineHeight;
                lineHeight = 0;
            }
            int left = childLeft + lp.leftMargin;
            int top = childTop + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            childLeft += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}

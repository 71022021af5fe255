package com.quanedex.xiaozhuo.utils.widget.tagselect;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListAdapter;

import com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out its adapter's tag views in rows, wrapping to a new row when one is full (FlowLayout).
 * Tags can be selected (none, single or multiple, see setTagCheckedMode); a selected tag's view is
 * setSelected(true). The view is rebuilt whenever the adapter's data changes, taking the
 * selection from the adapter when it implements OnInitSelectedPosition.
 */
public class FlowTagLayout extends FlowLayout {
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
}

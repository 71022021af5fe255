/*
 * setAdapter registers the layout as the adapter's data-change listener and builds the tags. Each
 * later onChanged call from the adapter runs the same rebuild, which removes every view and asks
 * the adapter for all of them again. Clicks go to the OnTagClickListener, if one is set, with the
 * tag view and its position.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose tags come from a TagAdapter. The tags are built again whenever the adapter
 * reports a change; a tag the adapter holds as selected is marked selected and passed to
 * onSelected.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The adapter must not be null, since it is called straight away.
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied into a final local for the click listener, which reports the
            // position the tag had when it was built.
            final int position = i;
            // Views are created anew on each rebuild, so selection state lives in the adapter: a
            // tag is marked when setSelected returns true for its item or its index is in the
            // pre-checked list.
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            addView(tagView);
            if (adapter.setSelected(i, adapter.getItem(i)) || adapter.getPreCheckedList().contains(i)) {
                tagView.setSelected(true);
                adapter.onSelected(i, tagView);
            }
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }
}

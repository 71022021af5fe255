/*
 * List adapter for tags already chosen; it renders each item as a tag view and reports every
 * position as selected. initAddAll loads the starting tags and snapshots them. After that, add and
 * delete calls change the live list, and isChanged compares it with that snapshot. Every mutator
 * calls notifyDataSetChanged so that the view redraws.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.utils.widget.tagselect.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagAdapterForChosen<T> extends BaseAdapter implements OnInitSelectedPosition {

    private List<T> mInitDataList;
    private final Context mContext;
    private final List<T> mDataList;

    public TagAdapterForChosen(Context context){
        mContext = context;
        mDataList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_interest_tag_item_margin_20, parent, false);
            viewHolder = new MyViewHolder();
            viewHolder.tv = convertView.findViewById(R.id.tv_profile_interest_tag);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        Object obj = mDataList.get(position);
        if(obj instanceof String){
            viewHolder.tv.setText((String)obj);
        }

        return convertView;
    }

    /**
     * Returns the live backing list, not a copy, so edits made through it skip change
     * notification.
     */
    public List<T> getTags() {
        return mDataList;
    }

    public void initAddAll(List<T> lis){
        mDataList.addAll(lis);
        // The copy is taken after appending, so the snapshot holds everything added so far.
        mInitDataList = new ArrayList<>(mDataList);
        notifyDataSetChanged();
    }

    /**
     * Equality needs the same elements in the same order; before initAddAll the snapshot is null,
     * so this returns true.
     */
    public boolean isChanged() {
        return !mDataList.equals(mInitDataList);
    }

    public void addItem(T item){
        mDataList.add(item);
        notifyDataSetChanged();
    }

    public void deleteItem(T item){
        mDataList.remove(item);
        notifyDataSetChanged();
    }

    public void deleteItem(int index){
        mDataList.remove(index);
        notifyDataSetChanged();
    }

    public void deleteItem(List<Integer> positionList){
        // Sorts the caller's list in place, then deletes from the highest position down so that
        // earlier removals do not shift the ones still pending. For example, [3, 1] becomes [1,
        // 3], and index 3 is removed before index 1. Parsing to int picks removal by position
        // rather than by value.
        Collections.sort(positionList);
        for (int i = positionList.size() - 1; i >= 0; i--){
            mDataList.remove(Integer.parseInt(positionList.get(i).toString()));
        }
        notifyDataSetChanged();
    }

    public List<Integer> getIndexs(T s){
        List<Integer> integers = new ArrayList<>();
        for(int i=0;i<mDataList.size();i++){
            if (mDataList.get(i).equals(s)){
                integers.add(i);
            }
        }
        return integers;
    }

    public boolean contains(T s){
        return mDataList.contains(s);
    }

    @Override
    public boolean isSelectedPosition(int index) {
        return true;
    }

    public static class MyViewHolder{
        TextView tv;
    }
}

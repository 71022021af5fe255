/*
 * List adapter that inflates one tag view per item and keeps a separate list of selected
 * positions, which the tag-selection widget reads through isSelectedPosition. Adding or clearing
 * items leaves the recorded positions untouched, so clearAndAddAll keeps earlier selections by
 * index. Every mutator calls notifyDataSetChanged so that the attached view redraws.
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
import java.util.List;

public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

    private final Context mContext;
    private final List<T> mDataList;
    private final List<Integer> mSelectedList;

    public TagAdapter(Context context){
        mContext = context;
        mDataList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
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
        TagAdapter.MyViewHolder viewHolder = null;
        // Reuses the holder stored in a recycled view's tag to skip the findViewById lookup; only
        // String items set the label text.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_interest_tag_item_margin_20, parent, false);
            viewHolder = new TagAdapter.MyViewHolder();
            viewHolder.tv = convertView.findViewById(R.id.tv_profile_interest_tag);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (TagAdapter.MyViewHolder) convertView.getTag();
        }

        Object obj = mDataList.get(position);
        if(obj instanceof String){
            viewHolder.tv.setText((String)obj);
        }

        return convertView;
    }

    public void onlyAddAll(List<T> lis){
        mDataList.addAll(lis);
        notifyDataSetChanged();
    }

    public void clearAndAddAll(List<T> lis){
        mDataList.clear();
        onlyAddAll(lis);
    }

    public void additem(T item, boolean isSelected){
        mDataList.add(item);
        if (isSelected) {
            // The new item's position is size minus one; for example, adding to a list of three
            // items records index 3.
            mSelectedList.add(mDataList.size()-1);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns every position whose item equals the argument, in ascending order, or an empty list
     * if none match.
     */
    public List<Integer> getIndexs(T s){
        List<Integer> integers = new ArrayList<>();
        for(int i=0;i<mDataList.size();i++){
            if (mDataList.get(i).equals(s)){
                integers.add(i);
            }
        }
        return integers;
    }

    public void setSelected(List<Integer> indexs){
        // Duplicates are not filtered, so a position can be recorded more than once.
        mSelectedList.addAll(indexs);
        notifyDataSetChanged();
    }

    public void setSelected(int index) {
        mSelectedList.add(index);
        notifyDataSetChanged();
    }

    /**
     * Taking an Integer object makes List.remove match by value. It drops the first stored copy of
     * that position rather than the element at that index.
     */
    public void setUnSelected(Integer index){
        mSelectedList.remove(index);
        notifyDataSetChanged();
    }

    public void setUnSelected(List<Integer> indexs){
        mSelectedList.removeAll(indexs);
        notifyDataSetChanged();
    }

    @Override
    public boolean isSelectedPosition(int index) {
        return mSelectedList.contains(index);
    }

    public static class MyViewHolder{
        TextView tv;
    }
}

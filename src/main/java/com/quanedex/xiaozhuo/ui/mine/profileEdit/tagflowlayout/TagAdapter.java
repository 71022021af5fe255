/*
 * Abstract data source for a flow layout of tags: subclasses build each tag's view in getView,
 * while this class holds the tag list, the selected positions and a change listener. Mutators that
 * change data or selection call notifyDataChanged, which reaches the listener only once one is
 * set. onSelected and unSelected update the selection list only. Deprecated methods keep a
 * separate set of pre-checked positions.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit.tagflowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;
    public List<T> mPreTagDatas;
    private List<Integer> selectedIndex = new ArrayList<Integer>();
    private HashSet<Integer> mCheckedPosList = new HashSet<Integer>();

    /**
     * Keeps the caller's list itself, so tag edits show up in it too, and copies it into
     * mPreTagDatas as the starting state.
     */
    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
        mPreTagDatas = new ArrayList<>(mTagDatas);

    }

    /**
     * The array form copies into a new list and leaves mPreTagDatas null.
     */
    @Deprecated
    public TagAdapter(T[] datas) {
        mTagDatas = new ArrayList<T>(Arrays.asList(datas));
    }


    public void setSelected(int index) {
        selectedIndex.add(index);
        notifyDataChanged();
    }

    public void setSelected(List<Integer> inSelectedIndex) {

        selectedIndex.addAll(inSelectedIndex);
        notifyDataChanged();
    }

    public void setUnSelected(int index) {
        // Integer.valueOf makes remove match the stored value instead of treating the argument as
        // an index.
        selectedIndex.remove(Integer.valueOf(index));
        notifyDataChanged();
    }

    public void setUnSelected(List<Integer> inSelectedIndex) {
        Collections.sort(inSelectedIndex);
        for (int i = inSelectedIndex.size() - 1; i >= 0; i--){
            // Each element is an Integer, so remove drops one matching value, not the entry at
            // that index.
            selectedIndex.remove(inSelectedIndex.get(i));
        }
        notifyDataChanged();
    }

    public List<T> getTags() {
        return mTagDatas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }


    public void deleteTag(int position) {
        mTagDatas.remove(position);
        notifyDataChanged();
    }

    public void deleteTags(List<Integer> position){
        // Sorting and then deleting from the end keeps lower positions valid; parsing to int
        // selects removal by position.
        Collections.sort(position);
        for (int i = position.size() - 1; i >= 0; i--){
            mTagDatas.remove(Integer.parseInt(position.get(i).toString()));
        }
        notifyDataChanged();
    }

    public void addTag(T t){
        // Duplicate tags are ignored, and no notification is sent.
        if (mTagDatas.contains(t)){
            return;
        }
        mTagDatas.add(t);
        notifyDataChanged();
    }



    @Deprecated
    public void setSelectedList(int... poses) {
        Set<Integer> set = new HashSet<>();
        for (int pos : poses) {
            set.add(pos);
        }
        setSelectedList(set);
    }

    @Deprecated
    public void setSelectedList(Set<Integer> set) {
        mCheckedPosList.clear();
        if (set != null) {
            mCheckedPosList.addAll(set);
        }
        notifyDataChanged();
    }

    @Deprecated
    HashSet<Integer> getPreCheckedList() {
        return mCheckedPosList;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public List<Integer> getIndexs(T s){
        List<Integer> integers = new ArrayList<>();
        for(int i=0;i<mTagDatas.size();i++){
            if (mTagDatas.get(i).equals(s)){
                integers.add(i);
            }
        }
        return integers;
    }

    public void onSelected(int position, View view) {
        // Skips a position that is already recorded, so this path stores each position at most
        // once.
        if (!selectedIndex.contains(position)){
            selectedIndex.add(position);
        }

    }


    public void unSelected(int position, View view) {
        selectedIndex.remove(Integer.valueOf(position));
    }

    /**
     * Reports only whether the position is in the selection list; the item argument is not read.
     */
    public boolean setSelected(int position, T t) {
        return selectedIndex.contains(position);
    }

    public interface OnDataChangedListener {
        void onChanged();
    }
}

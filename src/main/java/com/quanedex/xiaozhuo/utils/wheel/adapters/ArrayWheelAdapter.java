/*
 * Serves an array's elements to a WheelView as strings, treating a null array as empty.
 */
package com.quanedex.xiaozhuo.utils.wheel.adapters;

import android.content.Context;

import com.quanedex.xiaozhuo.utils.wheel.WheelAdapter;

/**
 * Wheel items from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indexes and null elements give null, which WheelView.onDraw skips without
        // drawing.
        if (index < 0 || index >= getItemsCount()) return null;
        T item = items[index];
        return item == null ? null : item.toString();
    }

    @Override
    public int getMaximumLength() {
        // Longest item in characters; null items are ignored and an empty adapter gives 0.
        int max = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String item = getItem(i);
            if (item != null) max = Math.max(max, item.length());
        }
        return max;
    }
}

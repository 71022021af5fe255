/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** Collects the picker's options; build() makes the TimePickerView. */
public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar date;
    private int layoutRes;
    private CustomListener customListener;
    private boolean[] type = {true, true, true, false, false, false};
    private String[] labels = {"年", "月", "日", "时", "分", "秒"};
    private boolean dialog;
    private int itemVisibleCount = 3;
    private float lineSpacingMultiplier = 1.6f;
    private int contentTextSize = 18;
    private boolean alphaGradient;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The date shown first (default: now). */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /** A layout put above the wheels (or around them, if it has a ViewGroup with id "timepicker"). */
    public TimePickerBuilder setLayoutRes(@LayoutRes int layoutRes, CustomListener customListener) {
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        return this;
    }

    /** Which wheels to show: year, month, day, hours, minutes, seconds. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** The unit shown after each wheel's numbers, in the order of setType. */
    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** Shown in its own Dialog (true) or over the activity's content (false). */
    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    /** Kept for the wheels' look; the platform NumberPicker always shows three rows. */
    public TimePickerBuilder setItemVisibleCount(int count) {
        itemVisibleCount = count;
        return this;
    }

    /** Kept for the wheels' look; the platform NumberPicker has a fixed row height. */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    /** Text size of the wheels in sp (applied from API 29, where NumberPicker can set it). */
    public TimePickerBuilder setContentTextSize(int textSizeSp) {
        contentTextSize = textSizeSp;
        return this;
    }

    /** Kept for the wheels' look; the platform NumberPicker fades its rows itself. */
    public TimePickerBuilder isAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, date, layoutRes, customListener, type, labels, dialog,
                contentTextSize);
    }
}

/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Gets the chosen date when the picker returns its data; v is the view given to show(View). */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}

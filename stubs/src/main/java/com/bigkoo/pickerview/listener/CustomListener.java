/* Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Wires the custom layout (its confirm / cancel buttons) once it is inflated. */
public interface CustomListener {
    void customLayout(View v);
}

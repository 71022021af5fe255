package com.quanedex.xiaozhuo.ui.address.citypicker

import androidx.annotation.StyleRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.quanedex.xiaozhuo.ui.address.citypicker.adapter.OnPickListener
import com.quanedex.xiaozhuo.ui.address.citypicker.model.LocatedCity

/**
 * 城市选择: builds and shows the city list dialog over an activity. A later CityPicker.from of the
 * same activity reaches the dialog that is showing, e.g. to hand it the located city.
 */
class CityPicker private constructor(activity: FragmentActivity) {
    private val fragmentManager: FragmentManager = activity.supportFragmentManager
    private var enableAnim = false
    private var animStyle = 0
    private var onPickListener: OnPickListener? = null

    companion object {
        private const val TAG = "CityPicker"

        fun from(activity: FragmentActivity): CityPicker = CityPicker(activity)
    }

    fun enableAnimation(enable: Boolean): CityPicker {
        enableAnim = enable
        return this
    }

    fun setAnimationStyle(@StyleRes style: Int): CityPicker {
        animStyle = style
        return this
    }

    fun setOnPickListener(listener: OnPickListener): CityPicker {
        onPickListener = listener
        return this
    }

    fun show() {
        val dialog = CityPickerDialogFragment()
        dialog.animStyle = if (enableAnim) animStyle else 0
        dialog.onPickListener = onPickListener
        dialog.show(fragmentManager, TAG)
    }

    /**
     * Hands the located city to the dialog that is showing; nothing happens when none is.
     */
    fun locateComplete(location: LocatedCity) {
        (fragmentManager.findFragmentByTag(TAG) as? CityPickerDialogFragment)?.locationChanged(location)
    }
}

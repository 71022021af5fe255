/*
 * A notification settings screen: initPage sets up the toolbar, then copies three stored flags
 * from PreferenceUtils into switch_message, switch_noise and switch_vibrates. Each switch writes
 * its own flag back when clicked. Only the message switch affects the layout: it shows or hides
 * ll_notice, the area holding the other two switches' settings. Nothing is saved on exit, because
 * every change is stored the moment its switch is clicked.
 */
package com.quanedex.xiaozhuo.ui.mine

import android.view.View

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.LifecycleObserver

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.PreferenceUtils

import kotlinx.android.synthetic.main.activity_message_notice.*

class MessageNoticeActivity : BaseActivity() {
    override fun getViewPage() = R.layout.activity_message_notice

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun initPage() {
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        // The navigation icon simply finishes the activity, since there is nothing to save at that
        // point.
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = "消息与通知"
        tv_common_toolbar_subtitle.visibility = View.GONE
        // Switches and ll_notice visibility start from the stored preferences; afterwards ll_notice
        // visibility is changed only by the message switch below.
        switch_message.isChecked = PreferenceUtils.isOpenNotify()
        ll_notice.visibility = if (switch_message.isChecked) View.VISIBLE else View.GONE
        switch_noise.isChecked = PreferenceUtils.isOpenNoise()
        switch_vibrates.isChecked = PreferenceUtils.isOpenVibrates()
        // The clickDelay block runs with the clicked view as receiver, so the cast reads this
        // switch's checked state at click time. That state is then mirrored both to ll_notice and
        // to the stored notify flag.
        switch_message.clickDelay {
            val isCheck = (this as SwitchCompat).isChecked
            if (isCheck) {
                ll_notice.visibility = View.VISIBLE
                PreferenceUtils.setOpenNotify(true)
            } else {
                ll_notice.visibility = View.GONE
                PreferenceUtils.setOpenNotify(false)
            }
        }

        // Same pattern as the message switch, but it only persists the noise flag and changes no
        // layout.
        switch_noise.clickDelay {
            val isCheck = (this as SwitchCompat).isChecked
            if (isCheck) {
                PreferenceUtils.setOpenNoise(true)
            } else {
                PreferenceUtils.setOpenNoise(false)
            }
        }

        // It persists only the vibrate flag, and ll_notice stays visible or hidden according to
        // switch_message alone.
        switch_vibrates.clickDelay {
            val isCheck = (this as SwitchCompat).isChecked
            if (isCheck) {
                PreferenceUtils.setOpenVibrates(true)
            } else {
                PreferenceUtils.setOpenVibrates(false)
            }
        }

    }

}

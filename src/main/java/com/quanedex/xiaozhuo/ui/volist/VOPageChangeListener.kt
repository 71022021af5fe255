/*
 * Reacts to pager selection between a women's page at index 0 and a men's page at index 1. On each
 * selection it switches the activity's state and records the index in p. The first time page 1 is
 * reached, it requests the men's drink list. It then starts a 300 ms timer that resizes the pager
 * when it finishes.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.os.CountDownTimer
import android.util.Log

import androidx.viewpager.widget.ViewPager

import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.utils.RouteBusViewPager

class VOPageChangeListener(private val activity: VOListActivity) : ViewPager.OnPageChangeListener{
    override fun onPageScrollStateChanged(state: Int) {
        when(state){
            ViewPager.SCROLL_STATE_IDLE -> {
                var vp_vo = activity.findViewById<RouteBusViewPager>(R.id.vp_vo)
                Log.i("currentItem",vp_vo.currentItem.toString()+"-----")
            }
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    override fun onPageSelected(position: Int) {
        if(position == 0){
            activity.setWomen()
            activity.p = 0
        }else if(position == 1){
            activity.setMen()
            activity.p = 1
            // isRequest is cleared after the first request, so returning to page 1 does not load
            // again.
            if(activity.isRequest) {
                activity.mViewModel.requestDrinkListDatas(3, false)
                activity.isRequest = false
            }
        }
        // Resize the pager to the selected page once the page switch has settled
        activity.mCountDownTimer = object : CountDownTimer(300,100){
            override fun onFinish() {
                var  vp_vo = activity.findViewById<RouteBusViewPager>(R.id.vp_vo)
                vp_vo.resetHeight(position)
            }

            override fun onTick(millisUntilFinished: Long) {

            }
        }
        // Each selection replaces the timer stored on the activity without cancelling the earlier
        // one, so earlier timers still fire.
        activity.mCountDownTimer?.start()
    }
}

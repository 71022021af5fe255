/*
 * Shows a guide pager with a progress-dot row and an enter button, then leaves for Main2Activity.
 * initPage draws content edge to edge under transparent system bars, wires the views and builds
 * one SplashFragment per slot in mFragments. It picks images and bottom margins by
 * isFullScreenThis(), and the page listener keeps the dots and button in step with the current
 * page. initPage ends by calling doLoginSomeThing, which clears the first-open-guide flag,
 * refreshes the cart for a logged-in account, starts Main2Activity and finishes.
 */
package com.quanedex.xiaozhuo.ui.splash

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleObserver
import androidx.viewpager.widget.ViewPager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.utils.PreferenceUtils

/**
 * 新特性导航页，说明工作流程的界面。
 */
class SplashActivity : BaseActivity() {

    /**
     * These views and the fragment array are set in initPage and read with !!, so they are usable
     * only after initPage has run.
     */
    private var mViewPager: ViewPager? = null
    private var mFragments: Array<Fragment?>? = null
    private var mProcessPointGroup: ProcessPointGroup? = null
    private var mBtnToMain: ImageView? = null

    /**
     * Read by fragment position, so each array must be at least as long as mFragments.
     */
    private val normalResIds = intArrayOf()
    private val fullScreenResIds = intArrayOf()

    override fun getLifecycleObserver(): LifecycleObserver? = null
    override fun getViewPage() = R.layout.activity_splash

    /**
     * On API 21 and up, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar colours;
     * on older versions nothing changes.
     */
    fun setNavigationStatusColor(color: Int) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = color
            window.statusBarColor = color
        }
    }

    /**
     * 沉浸式状态栏
     */
    override fun initPage() {

        //布局内容全屏显示，且延伸到状态栏和导航栏之下
        var systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        //设置 白底黑字

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23 and up draws dark status-bar icons for the light background.
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = systemUiVisibility

        // Transparent bars let the full-screen layout show beneath them.
        setNavigationStatusColor(Color.TRANSPARENT)

        mProcessPointGroup = findViewById<View>(R.id.ppg_splash) as ProcessPointGroup
        // Both drawables are set before onPageSelected calls selectIcon.
        mProcessPointGroup!!.setSelectedResId(R.drawable.ic_item_process_selected)
        mProcessPointGroup!!.setUnSelectedResId(R.drawable.ic_item_process_unselected)

        mViewPager = findViewById<View>(R.id.view_pager_splash) as ViewPager
        mBtnToMain = findViewById<View>(R.id.btn_splash) as ImageView
        mBtnToMain!!.setOnClickListener {
            doLoginSomeThing()

        }

        mFragments = arrayOf()

        //根据是否全面屏选择引导图资源
        for (i in mFragments!!.indices) {
            // Slot i takes image i from the chosen array, and only the final slot gets
            // isLastFragment true.
            val resId = if (isFullScreenThis()) fullScreenResIds[i] else normalResIds[i]
            //判断是否为最后一个Fragment
            val isLastFragment = i == mFragments!!.size - 1
            //创建该Fragment
            mFragments!![i] = SplashFragment.newInstance(isLastFragment, resId)
        }

        //设置边距
        val lp1 = mBtnToMain!!.layoutParams as ViewGroup.MarginLayoutParams
        // dip2px scales by screen density: 160dp and 100dp on full screens, 70dp and 30dp
        // otherwise.
        lp1.bottomMargin = DensityUtil.dip2px(this, if (isFullScreenThis()) 160 else 70)
        val lp2 = mProcessPointGroup!!.layoutParams as ViewGroup.MarginLayoutParams
        lp2.bottomMargin = DensityUtil.dip2px(this, if (isFullScreenThis()) 100 else 30)

        // Only the visible page is resumed, and getItem needs every slot filled by the loop above.
        mViewPager!!.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return this@SplashActivity.mFragments!![position]!!
            }

            override fun getCount(): Int {
                return this@SplashActivity.mFragments!!.size
            }
        }
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                //更新进度条
                this@SplashActivity.mProcessPointGroup!!.selectIcon(position)
                //更新按钮的显示情况
                this@SplashActivity.mBtnToMain!!.visibility = if (position != this@SplashActivity.mFragments!!.size - 1) View.GONE else View.VISIBLE
            }
        })
        // Called directly, so the activity hands over as soon as setup completes.
        doLoginSomeThing()
    }

    private fun doLoginSomeThing() {
        // Marks the guide as already shown.
        PreferenceUtils.setFirstOpenGuide(false)

        // The cart count is refreshed only for a logged-in account.
        if (XiaoZhuoApplication.account.isLogin) {
            XiaoZhuoApplication.updateCartCount()
        }
        startActivity(Intent(this@SplashActivity, Main2Activity::class.java))
        // finish removes this screen from the back stack, so Back does not return to the guide.
        finish()
    }

}

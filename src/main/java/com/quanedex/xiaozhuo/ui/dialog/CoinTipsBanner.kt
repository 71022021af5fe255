/*
 * Shows a swipeable row of tip pages, one per CoinTipItem, each with a nickname, an energy number
 * and a circular avatar. Both constructors inflate a layout holding a ViewPager. setData installs
 * a new CoinTipPagerAdapter, which reads the current list through the outer class on each call.
 * DepthPageTransformer maps a page's offset to its vertical scale and alpha using the companion
 * constants.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.main.CoinTipItem

class CoinTipsBanner : FrameLayout {

    private var models: List<CoinTipItem>? = null
    /**
     * Context from the constructor, used later to inflate pages and load avatars.
     */
    private var activity: Context? = null
    private var vp: ViewPager? = null
    constructor(context: Context): super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        activity = context
        LayoutInflater.from(context).inflate(R.layout.layout_cointip_view, this)
        vp = findViewById(R.id.vp)
    }

    /**
     * A fresh adapter on each call makes the ViewPager rebuild its pages from the new list, and a
     * null list gives zero pages. The layout must contain R.id.vp, since vp is dereferenced with
     * !!.
     */
    public fun setData(models: List<CoinTipItem>?) {
        this.models = models
        val pagerAdapter = CoinTipPagerAdapter()
        vp!!.adapter = pagerAdapter
    }
    inner class DepthPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, pos: Float) {
            when {
                pos < -1 -> { // [-Infinity,-1)
                    view.scaleY = MIN_SCALE
                    view.alpha = MIN_ALPHA
                }
                // An offset of exactly 0 gets the minimum values, the same as pages beyond the
                // range.
                pos == 0f -> { // [0]
                    view.scaleY = MIN_SCALE
                    view.alpha = MIN_ALPHA
                }
                // For offsets in [-1, 1] other than 0, the factor 1 - |pos| blends from the
                // minimum up to 1. For example, pos 0.5 gives 0.5*0.5+0.5 = 0.75 for scaleY and
                // 0.5*0.2+0.8 = 0.9 for alpha. The local named scaleX feeds scaleY, and the one
                // named scaleY feeds alpha.
                pos <= 1 -> { // [-1,1]
                    val scaleX = (if (pos < 0) 1 + pos else 1 - pos) * (1 - MIN_SCALE) + MIN_SCALE
                    val scaleY = (if (pos < 0) 1 + pos else 1 - pos) * (1 - MIN_ALPHA) + MIN_ALPHA
                    view.scaleY = scaleX
                    view.alpha = scaleY
                }
                else -> { // (1,+Infinity]
                    view.scaleY = MIN_SCALE
                    view.alpha = MIN_ALPHA
                }
            }
        }

    }
    inner class CoinTipPagerAdapter() : PagerAdapter() {
        override fun getCount(): Int {
            if(models == null){
                return 0
            }else{
                return models!!.size
            }

        }

        /**
         * instantiateItem returns the page view itself as its key, so an identity check matches
         * each key to its page.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * Inflating with a null root drops the item root's own layout params, so the page is added
         * with the container's defaults.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_cointips_dialog_item,null)

            var tip_name = view.findViewById<TextView>(R.id.tv_mine_cointips_dialog_name)
            var tip_num = view.findViewById<TextView>(R.id.tv_cointips_orangenum_dialog_tiem)
            var tip_img = view.findViewById<ImageView>(R.id.img_cointips_dialog_tiem)

            tip_name.text = models!![position].nick_name
            tip_num.text = models!![position].energy_num
            ImageUtil.showCircleImage(activity!!,tip_img,models!![position].avatar)

            container.addView(view)
            return view
        }

        /**
         * Casts the key back to the view that instantiateItem added.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }


    }

    /**
     * MIN_SCALE is the smallest vertical scale and MIN_ALPHA the lowest alpha that the transformer
     * assigns.
     */
    companion object {
        private const val MIN_SCALE = 0.5f
        private const val MIN_ALPHA = 0.8f
    }
}

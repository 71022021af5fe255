/*
 * Lays out one inflated item per BottomItemModel in a grid of four columns, built once during the
 * first measure pass and kept for later passes. Each item is anchored to its left and upper
 * neighbours with RelativeLayout rules, so no row or column containers are needed. The item width
 * is the measured width minus the three column gaps, divided by four. For example, a width of
 * 1080px at density 3 leaves 1080 - 234 = 846px of content, and each item gets 211px. setItemData
 * then sizes each item's square image and its label to that width and binds the item's image, text
 * and click.
 */
package com.quanedex.xiaozhuo.ui.im.message.chatexpand

import android.annotation.SuppressLint
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R

@SuppressLint("ViewConstructor")
class BottomFuncView constructor(context: Context, private val mModels: Array<BottomItemModel>) :
    RelativeLayout(context) {
    /**
     * Stays null until the first onMeasure; the null check there means items are inflated and
     * added exactly once, even though measuring repeats.
     */
    private var itemViewArray: Array<View?>? = null
    private var mWidth = 0f
    private var mHeight = 0f
    private var contentWidth = 0
    private var itemWidth = 0

    private val ROW_GAP = 18// 每一行之间的间隔(单位dp)
    private val COLUMN_GAP = 26// 每一列之间的间隔(单位dp)
    private val COLUMN_COUNT = 4 // 每一行展示元素的个数
    /**
     * Fixed when the view is built, so models added to the array later never appear.
     */
    private val COUNT = mModels.size  // 总的元素的个数
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec).toFloat()
        mHeight = View.MeasureSpec.getSize(heightMeasureSpec).toFloat()
        // Three gaps separate four columns, so 26dp * 3 = 78dp is taken from the width before it
        // is split.
        contentWidth = mWidth.toInt() - dip2px(context, (COLUMN_GAP * (COLUMN_COUNT - 1)).toFloat())
        itemWidth = contentWidth / COLUMN_COUNT
        if (itemViewArray == null) {
            itemViewArray = arrayOfNulls(mModels.size)
            for (index in itemViewArray!!.indices) {
                // Item ids start at 1 because a RelativeLayout rule anchor of 0 means the rule is
                // unset, so an id of 0 could not be referenced by the neighbours.
                itemViewArray!![index] = LayoutInflater.from(getContext()).inflate(R.layout.item_bottom, null)
                (itemViewArray!![index]!!).id = index + 1

                val param = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                // Every item after the first in its row sits right of the previous item.
                if (index % COLUMN_COUNT != 0) {
                    param.addRule(RIGHT_OF, itemViewArray!![index - 1]!!.id)
                }
                // From the second row on, each item sits below the item one row up in the same
                // column.
                if (index >= COLUMN_COUNT) {
                    param.addRule(BELOW, itemViewArray!![index - COLUMN_COUNT]!!.id)
                }
                // 判断是最底下一行
                var count = COUNT / COLUMN_COUNT
                val yushu = COUNT % COLUMN_COUNT
                if (yushu != 0) {
                    count += 1
                }
                // index3 is the 1-based row of this item. With 6 items there are 2 rows: index 3
                // gives 4/4 = 1 (row 1, gets a bottom margin), and index 5 gives 6/4 = 1 plus 1 =
                // 2 (the last row, no margin).
                val index2 = (index + 1) / COLUMN_COUNT
                val yushu2 = (index + 1) % COLUMN_COUNT
                var index3 = index2
                if (yushu2 != 0) {
                    index3 += 1
                }
                if (index3 < count) {
                    param.bottomMargin = dip2px(context, ROW_GAP.toFloat())
                }
                // The last column gets no right margin, so the four items and three gaps fill the
                // width exactly.
                if ((index + 1) % COLUMN_COUNT != 0) {
                    param.rightMargin = dip2px(context, COLUMN_GAP.toFloat())
                }
                setItemData(itemViewArray!![index]!!, index)
                addView(itemViewArray!![index], param)
            }
        }
    }

    /**
     * 设置每一项的数据以及行宽参数
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setItemData(view: View, index: Int) {
        val iv = view.findViewById<ImageView>(R.id.iv_item_bottom)
        // The cast requires the image and text inside item_bottom to sit directly in a
        // LinearLayout.
        val param = iv.layoutParams as LinearLayout.LayoutParams
        param.width = itemWidth
        param.height = itemWidth
        iv.layoutParams = param

        val tv = view.findViewById<TextView>(R.id.tv_item_bottom)
        val param2 = tv.layoutParams as LinearLayout.LayoutParams
        param2.width = itemWidth
        tv.layoutParams = param2

        // 设置imageView或者text的数据
        if(mModels[index].imgId != 0){
            iv.setImageResource(mModels[index].imgId)
        }else{
            val imgUrl = mModels[index].imgUrl
            if(imgUrl != null){
                ImageUtil.showImageView(context,iv, imgUrl)
            }
        }
        tv.text = mModels[index].text
        // 设置点击监听器
        view.setOnClickListener{
            mModels[index].listener!!.onClick(it)
        }
    }

    companion object {
        /**
         * 获取屏幕尺寸
         *
         * @param context
         * @return
         */
        fun getDisplayMetrics(context: Context): DisplayMetrics {
            // If reading the resources throws, a fresh DisplayMetrics is returned instead.
            var dm = DisplayMetrics()
            try {
                dm = context.resources.displayMetrics
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return dm
        }

        /**
         * 像素转换
         *
         * @param dipValue
         * @return
         */
        fun dip2px(context: Context, dipValue: Float): Int {
            // Adding 0.5 before truncating rounds to the nearest pixel. For example, 18dp at
            // density 2.75 gives 49.5 + 0.5 = 50px.
            val scale = getDisplayMetrics(context).density
            return (dipValue * scale + 0.5f).toInt()
        }
    }

}

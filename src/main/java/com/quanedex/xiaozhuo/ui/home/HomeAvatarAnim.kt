/*
 * Shows a set of avatar bitmaps as 40dp images at the bottom centre of a frame layout and loops
 * them upward in a repeating pattern. start builds the views and a Timer; after 3 s the timer
 * fires once a second on its own thread, posting the running tick count to handler, which runs on
 * the Looper of the thread that created this object. The handler turns the tick modulo 7 into one
 * step of a seven-step sequence, calling startOneAlpha to pop a view in, startTwoAlpha to lift a
 * view by one 40dp slot and startThreeAlpha to fade one out. Detaching the last-added view from
 * its window cancels the timer.
 */
package com.quanedex.xiaozhuo.ui.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.quanedex.framework.util.DensityUtil
import java.util.Timer
import java.util.TimerTask

//头像动画
class HomeAvatarAnim {

    private var list: ArrayList<Bitmap>? = null
    /**
     * A cancelled Timer cannot be scheduled again, so each call to start makes a new one.
     */
    private var ti: Timer? = null

    /**
     * Counts timer firings; it is read and bumped only on the timer thread, and the handler gets
     * its value through Message.what rather than reading this field.
     */
    private var tick = 0

    /**
     * Kept from start so startTwoAlpha can turn its 40dp slot height into pixels; while it is
     * null, startTwoAlpha makes the view visible but does not move it.
     */
    private var context: Context? = null

    private var spareL = 0

    private var spareE = 0

    private val imageItemArrayList: java.util.ArrayList<ImageView> = ArrayList()

    /**
     * These index imageItemArrayList and only ever grow; lookups wrap around its size, so the
     * avatars come round again.
     */
    private var indexA = 0
    private var indexB = 0
    private var indexC = 0
    private var indexD = 0


    fun start(mList: ArrayList<Bitmap>, context: Context, framelayout: FrameLayout) {
        list = mList
        this.context = context
        // Walks the bitmaps from last to first, so imageItemArrayList[0] holds the last bitmap,
        // and the first bitmap's view is added to the frame last and draws above the rest.
        for (i in mList.size - 1 downTo 0) {
            val mView = ImageView(context)
            mView.setImageBitmap(list!![i])
            val lp1 = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            mView.visibility = View.GONE

            lp1.height = DensityUtil.dip2px(context, 40f).toInt()
            lp1.width = DensityUtil.dip2px(context, 40f).toInt()
            // All views sit at the same bottom-centre spot; only the translationY set in
            // startTwoAlpha separates them vertically.
            lp1.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            mView.layoutParams = lp1

            framelayout.addView(mView)
            imageItemArrayList.add(mView)
        }
        // the views leave the window with the screen: their timer stops with them
        imageItemArrayList.lastOrNull()?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                ti?.cancel()
            }
        })

        ti = Timer()
        // First tick after 3000 ms, then every 1000 ms at a fixed rate; run executes on the
        // Timer's thread, so it only posts to handler and touches no views.
        ti?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                handler.sendEmptyMessage(tick)
                tick++
            }
        }, 3000, 1000)

    }

    /**
     * Built with the no-argument Handler constructor when the object is created, so the object
     * must be constructed on a thread with a Looper, usually the main thread, and handleMessage
     * runs there.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A seven-second cycle: steps 0 to 3 each pop the view at indexA in and push others
            // up, while steps 4 to 6 only lift and fade. Per cycle indexA advances 4, indexB 3,
            // indexC 2 and indexD 1, so after the first cycle A=4, B=3, C=2 and D=1.
            val index = msg.what % 7
            when (index) {
                0 -> {
                    startOneAlpha(imageItemArrayList[indexA % imageItemArrayList.size])
                    indexA++
                }
                1 -> {
                    startTwoAlpha(imageItemArrayList[indexB % imageItemArrayList.size], 0, 1)
                    startOneAlpha(imageItemArrayList[indexA % imageItemArrayList.size])
                    indexA++
                    indexB++
                }
                2 -> {
                    startTwoAlpha(imageItemArrayList[indexC % imageItemArrayList.size], 1, 2)
                    startTwoAlpha(imageItemArrayList[indexB % imageItemArrayList.size], 0, 1)
                    startOneAlpha(imageItemArrayList[indexA % imageItemArrayList.size])
                    indexA++
                    indexB++
                    indexC++
                }
                3 -> {
                    // The same view fades out while rising from the 80dp slot to the 120dp slot;
                    // both animations last 800 ms, so they end together.
                    startThreeAlpha(imageItemArrayList[indexD % imageItemArrayList.size])
                    startTwoAlpha(imageItemArrayList[indexD % imageItemArrayList.size], 2, 3)

                    startTwoAlpha(imageItemArrayList[indexB % imageItemArrayList.size], 1, 2)
                    startTwoAlpha(imageItemArrayList[indexC % imageItemArrayList.size], 0, 1)
                    startOneAlpha(imageItemArrayList[indexA % imageItemArrayList.size])
                    indexA++
                    indexB++
                    indexC++
                    indexD++
                }
                // Steps 4 to 6 advance no index, so the values left by step 3 choose the views; in
                // the first cycle that is D=1, B=3 and C=2.
                4 -> {
                    startThreeAlpha(imageItemArrayList[indexD % imageItemArrayList.size])
                    startTwoAlpha(imageItemArrayList[indexD % imageItemArrayList.size], 2, 3)
                    startTwoAlpha(imageItemArrayList[indexB % imageItemArrayList.size], 1, 2)
                    startTwoAlpha(imageItemArrayList[indexC % imageItemArrayList.size], 0, 1)
                }
                5 -> {
                    startThreeAlpha(imageItemArrayList[indexB % imageItemArrayList.size])
                    startTwoAlpha(imageItemArrayList[indexB % imageItemArrayList.size], 2, 3)
                    startTwoAlpha(imageItemArrayList[indexC % imageItemArrayList.size], 1, 2)
                }
                6 -> {
                    startThreeAlpha(imageItemArrayList[indexC % imageItemArrayList.size])
                    startTwoAlpha(imageItemArrayList[indexC % imageItemArrayList.size], 2, 3)
                }
            }
        }
    }

    /**
     * Pops a view in: scale and alpha go from 0 to 1 together over 700 ms, which also brings back
     * a view that startThreeAlpha faded out.
     */
    fun startOneAlpha(v: View) {
        v.visibility = View.VISIBLE
        val listAnimator = mutableListOf<Animator>()
        val animator = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1f)
        val animator2 = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1f)
        val animator3 = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
        listAnimator.add(animator)
        listAnimator.add(animator2)
        listAnimator.add(animator3)

        val animatorSet: AnimatorSet = AnimatorSet()
        animatorSet.playTogether(listAnimator)
        animatorSet.setDuration(700).start()
    }

    /**
     * Moves a view between stacked slots 40dp apart, counted upward from the bottom: from=1 and
     * end=2 animate translationY from dip2px(-40) to dip2px(-80) over 800 ms. The animation starts
     * at the from value, so a view sitting elsewhere first jumps there.
     */
    fun startTwoAlpha(v: View, from: Int, end: Int) {
        v.visibility = View.VISIBLE

        var mAnimator: Animator? = null

        var animateFrom = context?.let { DensityUtil.dip2px(it, (-40).toFloat() * from) }
        var animateEnd = context?.let { DensityUtil.dip2px(it, (-40).toFloat() * end) }
        if (animateFrom != null && animateEnd != null) {
            mAnimator =
                ObjectAnimator.ofFloat(v, "translationY", animateFrom.toFloat(), animateEnd.toFloat())
        }
        mAnimator?.setDuration(800)
        mAnimator?.start()
    }

    /**
     * Fades a view from alpha 1 to 0 over 800 ms; it stays VISIBLE but transparent until
     * startOneAlpha brings it back.
     */
    fun startThreeAlpha(v: View) {
        v.visibility = View.VISIBLE
        val animatorList = mutableListOf<Animator>()
        animatorList.add(ObjectAnimator.ofFloat(v, "alpha", 1F, 0F))
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        animatorSet.setDuration(800).start()
    }
}

/*
 * Cycles a list of article titles inside a RelativeLayout. All the views are stacked vertically
 * centred, and each one slides up from below, rests, then slides out above. start builds one view
 * per article and records the item and frame heights in pre-draw listeners. When there are two or
 * more articles it also starts a Timer that sends message 0 every 4000ms. The handler animates
 * itemArray[s] through startAlpha and then startTwoAlpha, and startReduce steps s down and wraps
 * it around.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.ui.homevideo.bean.ArticleItem

import java.util.Timer
import java.util.TimerTask

class HomeArticeAnim {

    private var list: MutableList<ArticleItem>? = null
    private var context: Context? = null
    /**
     * s is the index into itemArray of the next view to animate. start sets it to the last index.
     */
    private var s: Int = 0
    private var itemHeight: Int = 0
    private var ti: Timer? = null
    private var mCountDownTimer: CountDownTimer? = null
    private var flHeight: Int = 0
    private val itemArray: MutableList<HomeArticeView> = ArrayList()

    fun start(mList: MutableList<ArticleItem>, context: Context, framelayout: RelativeLayout) {
        framelayout.removeAllViews()
        itemArray.clear()
        ti?.cancel()
        handler.removeMessages(0)
        var homeRollView: HomeArticeView? = null
        this.list = mList
        this.context = context
        // Views are added from the last article to the first, so itemArray is reversed. With 3
        // articles it holds [list[2], list[1], list[0]], and starting at s=2 shows list[0] first,
        // then list[1], then list[2].
        var i = mList.size - 1
        while (i >= 0) {
            this.s = list!!.size - 1
            homeRollView = HomeArticeView(context, list!![i]?.title)
            var params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            homeRollView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    itemHeight = homeRollView!!.height
                    return true
                }
            })
            framelayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    flHeight = framelayout.height
                    return true
                }
            })
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            // A single article stays visible with no timer. With two or more, every view starts
            // hidden until its turn.
            if (mList.size > 1) {
                homeRollView.setVisibility(View.GONE)
            }
            homeRollView.layoutParams = params
            homeRollView.clickDelay {
            }
            itemArray.add(homeRollView)
            framelayout.addView(homeRollView)
            i--
        }
        // the views leave the screen with it, or with a later start: their timer stops with them
        homeRollView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                ti?.cancel()
            }
        })
        if (mList.size > 1) {

            // The timer thread only posts messages. The animation itself runs on the looper that
            // the handler was created on, and the first message is sent at once.
            ti = Timer()
            ti!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    handler.sendEmptyMessage(0)
                }
            }, 0, 4000)
        }
    }

    /**
     * Returns the old s and decrements it. At s=0 it resets to size-1, so with 3 items s runs 2,
     * 1, 0, 2.
     */
    fun startReduce(): Int {
        if (s - 1 < 0) {
            s = list!!.size - 1
            return list!!.size - 1
        }
        return s--
    }

    /**
     * The start offset puts the top of the centred view at the frame's bottom edge. With flHeight
     * 100 and itemHeight 40, the view sits at top 30 and is moved down by 70.
     */
    fun startAlpha(view: View) {
        view.visibility = View.VISIBLE
        // slide in from below to the resting position
        val animator = ObjectAnimator.ofFloat(view, "translationY", itemHeight / 2f + flHeight / 2f, 0f)
        animator.repeatMode = ObjectAnimator.RESTART
        animator.duration = 500
        animator.start()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // The slide-out starts 3400ms after the 500ms slide-in ends, which is 3900ms after the
            // tick.
            override fun onAnimationEnd(animation: Animator) {
                //每当动画结束后停留一定时间后再进行上移动画
                mCountDownTimer = object : CountDownTimer(3400, 1000) {
                    override fun onFinish() {
                        startTwoAlpha(view)
                    }

                    override fun onTick(millisUntilFinished: Long) {
                    }
                }
                mCountDownTimer?.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
    }

    fun startTwoAlpha(view: View) {
        // slide out upward
        var animator = ObjectAnimator.ofFloat(view, "translationY", 0f, -(itemHeight / 2f + flHeight / 2f))
        animator.repeatMode = ObjectAnimator.RESTART
        animator.duration = 500
        animator.start()
    }

    /**
     * Each message animates the current view and then advances s for the next tick.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            var view = itemArray.get(s)
            startAlpha(view)
            startReduce()
        }
    }
}

/*
 * Runs a vertical ticker of notice items inside a RelativeLayout. start builds one view per
 * CommentItem. With more than one item, a Timer posts to handler every 4 seconds, and handler
 * slides the view at index s into place, then steps s down. Each view slides in from below, holds
 * on a CountDownTimer, then slides out upward by the same distance, which comes from itemHeight
 * and flHeight; pre-draw listeners fill these in once layout gives nonzero sizes, and until then
 * the distance is 0.
 */
package com.quanedex.xiaozhuo.ui.home

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

import java.util.Timer
import java.util.TimerTask

class HomeRollNoticeAnim {
    private var flHeight: Int = 0
    private var itemHeight: Int = 0
    private var list: List<CommentItem>? = null
    private var ti: Timer? = null
    /**
     * Index into itemArray of the next view to show; handler reads it and startReduce moves it
     * down, wrapping to the last index.
     */
    private var s: Int = 0
    private var context: Context? = null
    private val itemArray = ArrayList<HomeRollView>()//存放子动画item
    var mCountDownTimer: CountDownTimer? = null
    //开启循环定时器
    fun start(mList: List<CommentItem>, context: Context, framelayout: RelativeLayout) {
        list = mList
        this.context = context
        ti?.cancel()
        framelayout.removeAllViews()
        var item: CommentItem? = null
        var homeRollView: HomeRollView? = null
        // Built from the last item to the first, so itemArray[k] holds the view for
        // list[size-1-k]; with s starting at size-1, the first view shown is list[0].
        for (i in list!!.size - 1 downTo 0) {
            s = list!!.size - 1
            item = list!![i]
            homeRollView = HomeRollView(context, item)
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Both heights stay 0 until a pre-draw pass finds them laid out; each listener then
            // removes itself.
            homeRollView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    itemHeight = homeRollView!!.getHeight()
                    if (itemHeight > 0) {
                        framelayout.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }

            })
            framelayout.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    flHeight = framelayout.getHeight()
                    if (flHeight > 0) {
                        framelayout.viewTreeObserver.removeOnPreDrawListener(this)
                    }
                    return true
                }

            })
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            // With several items, each view starts hidden and appears only when startAlpha reaches
            // it; a single item stays visible and no timer runs.
            if (mList.size > 1) {
                homeRollView.setVisibility(View.GONE)
            }
            homeRollView.setLayoutParams(params)
            homeRollView.clickDelay {
                if (XiaoZhuoApplication.account?.isLogin() == true) {
                    // The lambda captures the loop index i, so each view opens its own item's
                    // jump_url; users who are not logged in go to PhoneLoginActivity instead.
                    SchemeUtil.openWebViewOrScheme(context, list?.get(i)?.jump_url!!, null)
                } else {
                    context.startActivity(Intent(context, PhoneLoginActivity::class.java))
                }
            }
            itemArray.add(homeRollView)
            framelayout.addView(homeRollView)
        }
        // the views leave the screen with it, or with a later start: their timer stops with them
        homeRollView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                ti?.cancel()
            }
        })
        if (mList.size > 1) {
            // The Timer runs on its own thread, so each tick only posts message 0 and the view
            // work happens on the handler's thread; the first tick fires at once.
            ti = Timer()
            ti!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    handler!!.sendEmptyMessage(0)
                }
            }, 0, 4000)
        }
    }

    //递减整理角标
    fun startReduce(): Int {
        // Example with 3 items: s goes 2, 1, 0 and then wraps to 2, so the items show as list[0],
        // list[1], list[2] and repeat.
        if (s - 1 < 0) {
            s = list!!.size - 1
            return list!!.size - 1
        } else {
            return s--
        }
    }

    //前进一轮
    fun startAlpha(view: View) {
        view.visibility = View.VISIBLE
        // Example: itemHeight 40 and flHeight 60 give a start offset of 50, which moves the
        // centered item's top edge from 10 down to 60, the container's bottom edge.
        val animator = ObjectAnimator.ofFloat(view, "translationY", itemHeight / 2f + flHeight / 2f, 0f)
        animator!!.repeatMode = ValueAnimator.RESTART
        animator.duration = 500
        animator!!.start()
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The 500 ms slide-in plus this 3400 ms hold starts the exit at 3900 ms, so it
                // ends at 4400 ms and overlaps the next slide-in, which the 4000 ms timer starts.
                mCountDownTimer = object : CountDownTimer(3400, 1000) {
                    override fun onFinish() {
                        startTwoAlpha(view)
                    }

                    override fun onTick(millisUntilFinished: Long) {

                    }
                }
                mCountDownTimer?.start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    //向上移出当前条目
    fun startTwoAlpha(view: View) {
        // Mirrors startAlpha's offset upward, leaving the view's bottom edge on the container's
        // top edge; the view stays there until its turn comes again.
        val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, -(itemHeight / 2f + flHeight / 2f))
        animator.repeatMode = ValueAnimator.RESTART
        animator.duration = 500
        animator.start()
    }

    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val anim = itemArray[s]
            startAlpha(anim)
            //角标递减
            startReduce()
        }
    }

}

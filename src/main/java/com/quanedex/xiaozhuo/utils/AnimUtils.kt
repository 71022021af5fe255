/*
 * Starts an endless vertical bobbing animation on a view, swinging 20 pixels each side of its
 * resting position and reversing each cycle.
 */
package com.quanedex.xiaozhuo.utils

import android.animation.ObjectAnimator
import android.view.View
import kotlin.random.Random

object AnimUtils {
    fun floatAnim(view: View, isBottomToTop: Boolean = true){
        // The flag only chooses which side the motion starts from. The default starts at -20,
        // which is above rest.
        val animator = ObjectAnimator.ofFloat(view,"translationY",  if (isBottomToTop) -20f else 20f, 0f, if (isBottomToTop) 20f else -20f)
        // The duration is random in 800 to 1199 ms, so views started together drift out of step.
        animator.duration = Random(System.currentTimeMillis()).nextLong(800L, 1200L)
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator.start()
    }
}

/*
 * Handles the side effects of the cart's close animation. While it runs, isAnim is true and the
 * soft keyboard is hidden. At the end, the cart container and dim background are hidden. The whole
 * view and bottom bar are also hidden when type is 2. The status bar returns to white when not
 * full screen, and isAnim is cleared.
 */
package com.quanedex.xiaozhuo.ui.bottomcart

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.quanedex.xiaozhuo.R

/**
 * 购物车关闭动画回调
 */
class CartViewDismissAnimationListener(
    private val cartView: BottomCartView.CartView
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        cartView.isAnim = true
        // The context must be an Activity, and a focused view is required to get a window token
        // for hiding the keyboard.
        if ((cartView.context as Activity).currentFocus != null) {
            (cartView.context as Activity)
                .getSystemService(Context.INPUT_METHOD_SERVICE)
                .let {
                    it as InputMethodManager
                }
                .hideSoftInputFromWindow((cartView.context as Activity).currentFocus!!.windowToken, 0)
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        val container = cartView.findViewById<LinearLayout>(R.id.ll_juice_cart_container)
        container.visibility = View.GONE
        val bgView = cartView.findViewById<View>(R.id.view_bg_juice_cart)
        bgView.visibility = View.GONE
        // With type 2 the whole CartView and its bottom bar disappear, not only the panel.
        if (cartView.bottomCartView.type == 2) {
            cartView.visibility = View.GONE
            val clDetailBottom = cartView.findViewById<ConstraintLayout>(R.id.cl_juice_menu_cart)
            clDetailBottom.visibility = View.GONE
        }
        // Runs only on API 23 and above, and only when the screen is not full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cartView.bottomCartView.isFullScreen) {
            (cartView.context as Activity).window.statusBarColor = cartView.resources.getColor(R.color.white)
        }
        // Cleared last, so isAnim stays true until every view has been hidden.
        cartView.isAnim = false
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}

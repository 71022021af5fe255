/*
 * Shows centred toast messages inside a custom inflated layout. The TOAST field keeps one Toast,
 * so each new message cancels the current one and replaces it rather than queueing behind it. The
 * resource and short-duration overloads resolve the text and duration and pass them to the
 * String/duration overload, which does all the work.
 */
package com.quanedex.framework.util

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.quanedex.framework.R

/***
 * 自定义的Toast类
 */

object ToastUtil {
    /** 当前页的Toast单例  */
    private var TOAST: Toast? = null

    /** 显示Toast的提示信息，短时间  */
    fun show(context: Context, resourceID: Int) {
        show(context, resourceID, Toast.LENGTH_SHORT)
    }

    /** 显示Toast的提示信息，短时间  */
    fun show(context: Context, text: String) {
        show(context, text, Toast.LENGTH_SHORT)
    }

    /** 显示Toast的提示信息 */
    fun show(context: Context, resourceID: Int, duration: Int) {
        val text = context.resources.getString(resourceID)
        show(context, text, duration)
    }

    /** 显示Toast的提示信息 */
    @SuppressLint("InflateParams")
    fun show(context: Context, text: String, duration: Int) {
        // Empty text is ignored: no toast is built and the one already showing keeps running.
        if (!TextUtils.isEmpty(text)) {
            if (null == TOAST) {
                // Built from the application context, so the stored Toast holds no reference to
                // the caller's Context.
                TOAST = Toast.makeText(context.applicationContext, text, duration)
            } else {

                TOAST!!.cancel()
                TOAST = Toast.makeText(context.applicationContext, text, duration)
            }
            TOAST?.setGravity(Gravity.CENTER, 0, 0)
            TOAST?.duration = duration
            val inflater = LayoutInflater.from(context.applicationContext)
            val view = inflater.inflate(R.layout.layout_toast_view, null)
            val messageTv = view.findViewById<View>(R.id.tv_toast) as TextView
            // An alpha of 153 out of 255 makes the layout background about 60% opaque.
            view.background.alpha = 153
            messageTv.text = text
            //将自定义的View设置到Toast中
            TOAST?.view = view
            TOAST?.show()
        }
    }
}

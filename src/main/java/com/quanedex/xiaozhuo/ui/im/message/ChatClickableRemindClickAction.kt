/*
 * Click handler typed as (View) -> Unit, so it can be set wherever a click lambda is taken. It
 * shows the adapter's confirm dialog with texts from message.ext, and on confirm it branches on
 * login state.
 */
package com.quanedex.xiaozhuo.ui.im.message

import android.content.Intent
import android.view.View

import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity

/**
 * 可点击提醒的点击事件：弹出确认框，确认后已登录则打开链接，未登录则跳转登录页
 */
class ChatClickableRemindClickAction(
    private val adapter: ChatAdapter,
    private val message: Message
) : (View) -> Unit {
    override fun invoke(view: View) {
        adapter.apply {
            // desc, cancel and confirm are force-unwrapped as soon as the view is clicked, while
            // confirm_url is only read after the user confirms.
            showConfirmDialog(message.ext!!.desc!!, null,
                message.ext!!.cancel!!, message.ext!!.confirm!!) {
                if (XiaoZhuoApplication.account?.isLogin()!!) {
                    SchemeUtil.openWebViewOrScheme(
                        context,
                        message.ext!!.confirm_url!!, null
                    )
                } else {
                    context.startActivity(Intent(context!!, PhoneLoginActivity::class.java))
                }

            }
        }

    }
}

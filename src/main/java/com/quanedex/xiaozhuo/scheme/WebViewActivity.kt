/*
 * Hosts one WebViewFragment for a URL and hands it back presses and pay outcomes. open() packs the
 * URL and two visibility flags into the Intent; initPage reads them, builds the fragment once and
 * keeps it in the fragment field, which onBackPressed and onActivityResult cast and call. The
 * activity listens on the default EventBus from initPage until onDestroy, so a successful payment
 * broadcast can close it.
 */
package com.quanedex.xiaozhuo.scheme

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import com.quanedex.framework.base.BaseActivity
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import com.quanedex.xiaozhuo.utils.SoftHideKeyBoardUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WebViewActivity : BaseActivity() {

    companion object{
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_IS_SHOW_TOOLBAR = "is_show_toolbar"
        // 1 隐藏
        private const val EXTRA_IS_SHOW_BACK = "is_show_back"

        /**
         * Writes the extras under the same literal keys the constants hold. A navigation_hidden of
         * 0 shows the toolbar and any other value hides it; back_hidden defaults to 0.
         */
        fun open(context: Context, url: String,navigation_hidden:Int,back_hidden:Int=0){
            val intent=Intent(context,WebViewActivity::class.java)
            intent.putExtra("extra_url",url)
            intent.putExtra("is_show_toolbar",navigation_hidden)
            intent.putExtra("is_show_back",back_hidden)
            context.startActivity(intent)
        }
    }

    var fragment: Fragment? = null

    override fun getViewPage(): Int
        = R.layout.session_activity

    override fun initPage() {
        isFullScreen = false

        // From API 23 the status bar is white, and the light flag draws its icons dark so they
        // stay visible on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }


        setSwipeBackEnable(false)
        // EventBus.register throws if the class has no @Subscribe method, so onPayFinish keeps
        // this call valid; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        isDarkText = false
        // 解决底部被输入框挡住问题
        SoftHideKeyBoardUtil.assistActivity(this)


        val fragmentManager = supportFragmentManager
        // After a configuration change, the fragment manager restores the old fragment into the
        // container, so it is found here and no second one is stacked.
        fragment = fragmentManager.findFragmentById(R.id.fragment_container)

        // only create the fragment when none is attached yet
        if (fragment == null) {
            // The URL extra is required, and starting without it throws here. A missing toolbar
            // extra reads as 0, which shows the toolbar.
            val url = intent.getStringExtra(EXTRA_URL)!!
            val showToolBar=intent.getIntExtra(EXTRA_IS_SHOW_TOOLBAR,0)==0

            fragment = WebViewFragment.newInstance(url,showToolBar)
            (fragment as WebViewFragment).isFullScreen = isFullScreen

            if(intent.getIntExtra(EXTRA_IS_SHOW_BACK,0)==1) {
                (fragment as WebViewFragment).hiddenBack()
            }
            // commit() runs the add later, but the field is already set, so the back and result
            // handlers do not depend on the transaction having run.
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment!!).commit()
        }
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    override fun onBackPressed() {
        if (!(fragment as WebViewFragment).onBackPressed()) {
            super.onBackPressed()
        }
    }


    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    //支付结果
    @Subscribe
    fun onPayFinish(payResult: String) {
        // The check compares class names, so every open WebViewActivity passes it. Only the exact
        // string "支付成功" finishes them; any other result is ignored.
        if (XiaoZhuoApplication.now_pay_activity_name  == this.javaClass.name) {

            when (payResult) {
                "支付成功" -> {
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Results with a null Intent or any other request code are ignored. The order and the
            // small-class pay dialogs (SmallClassPayDialogActivity) both answer under this code.
            if (requestCode == OrderPayDialogActivity.REQUEST_CODE_PAY) {
                val webViewFragment = fragment as WebViewFragment
                val error_code = data.getIntExtra("error_code", 0)
                // A missing error_code reads as 0 and counts as success, as does 4111059. In that
                // case handlePay gets "1"; otherwise it gets "0", so an error_code of 5 gives "0".
                if (error_code == 4111059 || error_code == 0) {
                    webViewFragment.handlePay("1")
                } else {
                    webViewFragment.handlePay("0")
                }
            }
        }
    }
}

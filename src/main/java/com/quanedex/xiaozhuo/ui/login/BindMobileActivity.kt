/*
 * Lets the user enter a mobile number to bind and request a verification code for it. Input is
 * reformatted live into space-separated groups of 3, 4 and 4. The get-code button is enabled only
 * at the full formatted length. A click strips the spaces and asks LoginViewModel to send the
 * code. The observed result either opens SendCodeActivity, shows a dialog or shows a toast. The
 * screen also listens on EventBus from initPage until onDestroy and closes itself when a
 * LoginStatusBean with b set to true arrives.
 */
package com.quanedex.xiaozhuo.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.login.bean.WXTokenParcelable
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.bindmobile_activity.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BindMobileActivity : BaseActivity() {

    /**
     * Assigned only in initPage, so getLifecycleObserver must not be read before initPage runs or
     * the lateinit access throws.
     */
    private lateinit var mViewModel: LoginViewModel
    /**
     * Assigned only in the 4161217 branch; the dialog's own button dismisses it through this
     * field.
     */
    lateinit var commonDialog: CommonDialog
    override fun initPage() {
        hideSoftInputOutsideEditText()
        common_toolbar.setNavigationIcon(BitmapUtil.getNavigationIcon(this))
        common_toolbar.setBackgroundColor(Color.WHITE)

        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_function.visibility = View.GONE
        //注册
        EventBus.getDefault().register(this)
        // Read once and captured by the observer below, then forwarded unchanged to
        // SendCodeActivity.
        val wxToken = intent.getParcelableExtra<WXTokenParcelable>("wxToken")


        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))[LoginViewModel::class.java]

        // On API 21 and up, translucency is cleared and the status bar is drawn transparent; on 19
        // and 20 only the translucent flag is set; older versions are left as they are.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            var i = 9472
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = i
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT //设置状态栏为透明
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Dismisses the loading dialog shown by the get-code click, then tests the branches in
        // order. A non-empty message with code 4161216 falls through every branch and shows
        // nothing.
        mViewModel.sendCodeData.observe(this, Observer {
            dismissLoadingDialog()
            when {
                it.error_code == 0 || it.error_code == 4161805 -> {
                    val intent = Intent(this, SendCodeActivity::class.java)
                    // Reads the field at the time the response arrives, so the number is passed in
                    // its spaced form, while the request itself used the stripped form.
                    intent.putExtra("mobile", et_bind_mobile.text.toString())
                    intent.putExtra("ttl", it.data?.ttl)
                    intent.putExtra("wxToken", wxToken)
                    intent.putExtra("codeType", "2")
                    startActivity(intent)
                }
                it.error_code == 4161217 -> {
                    commonDialog = it.message?.let {
                        CommonDialog.Builder(this)
                            .title(it, resources.getColor(R.color.common_333333), true)
                            .leftBtn("知道了", resources.getColor(R.color.main_color), resources.getColor(R.color.white)) {
                                commonDialog.dismiss()
                            }
                            .build()
                    }!!
                    commonDialog.show()
                }
                !TextUtils.isEmpty(it.message?.toString()) && it.error_code != 4161216 -> ToastUtil.show(this, it.message.toString())
            }
        })

        et_bind_mobile.addTextChangedListener(object : TextWatcher {
            //编辑框的内容发生改变之前的回调方法
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            //编辑框的内容正在发生改变时的回调方法 >>用户正在输入
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Rebuilds the text, allowing spaces only at raw positions 3 and 8; any other
                // space aborts without reformatting. Example: typing 12345678 yields 123 4, then
                // 123 4567 8, as a space is inserted before the last character whenever the
                // builder reaches length 4 or 9.
                s?.let { str ->
                    if (str.isEmpty()) return
                    var string = StringBuilder()
                    for (i in str.indices) {
                        if (i != 3 && i != 8 && str[i] == ' ') {
                            return
                        } else {
                            string.append(str[i])
                            //当输入字符个数为4或者9的时，再判断是否有空格，没有，就添加；如果有，就不再添加。
                            if (string.length == 4 || string.length == 9) {
                                val c = string[string.length - 1]
                                if (' ' != c) {
                                    string.insert(string.length - 1, ' ')
                                }
                            }
                        }
                    }
                    //当前的string并不是我们需要呈现的最终的样子，接下来将处理好的string给edittext显示出来
                    if (string.toString() != str.toString()) {
                        // Places the cursor after the edited character, skipping over a space that
                        // now sits at start when typing (before 0) or stepping back over it when
                        // deleting. Example: typing the fourth digit gives str 1234, start 3,
                        // rebuilt 123 4 with a space at 3, so index becomes 5, after the 4.
                        var index = start + 1
                        if (string[start] == ' ') {
                            if (before == 0) {
                                index++
                            } else {
                                index--
                            }
                        } else {
                            if (before == 1) {
                                index--
                            }
                        }
                        // setText fires this watcher again; on that pass the rebuilt text equals
                        // the input, so the comparison above ends the recursion.
                        et_bind_mobile.setText(string.toString())
                        et_bind_mobile.setSelection(index)
                    }
                }
            }

            //编辑框的内容发生改变之后的回调方法 >>用户已经输入完成
            override fun afterTextChanged(s: Editable) {
                // Uses the larger size only while there is text.
                if (s.isEmpty().not())
                    et_bind_mobile.textSize = 20f
                else
                    et_bind_mobile.textSize = 14f
                // 13 is three digits, a space, four digits, a space and four digits. Only that
                // length shows the clear icon and enables the button.
                if (s.length == 13) {
                    iv_mobile_cancel.visibility = View.VISIBLE
                    if (Build.VERSION.SDK_INT >= 23) {
                        tv_get_code.setTextColor(resources.getColor(R.color.white, null))
                    } else {
                        tv_get_code.setTextColor(resources.getColor(R.color.white))
                    }
                    tv_get_code.setBackgroundResource(R.drawable.bg_blue_radius6)
                    tv_get_code.isEnabled = true
                } else {
                    iv_mobile_cancel.visibility = View.GONE
                    if (Build.VERSION.SDK_INT >= 23) {
                        tv_get_code.setTextColor(resources.getColor(R.color.common_999999, null))
                    } else {
                        tv_get_code.setTextColor(resources.getColor(R.color.common_999999))
                    }
                    tv_get_code.setBackgroundResource(R.drawable.bg_sendcode)
                    tv_get_code.isEnabled = false
                }
            }
        })

        // Clearing the text also runs afterTextChanged, which disables the button and hides the
        // icon again.
        iv_mobile_cancel.clickDelay {
            iv_mobile_cancel.visibility = View.GONE
            et_bind_mobile.setText("")
        }

        // Sends the number with all whitespace removed; the observer above dismisses the loading
        // dialog when the result arrives.
        tv_get_code.clickDelay {
            mViewModel.requestSendCode(replaceBlank(et_bind_mobile.text.toString()))
            showLoadingDialog()
        }


    }


    //去除字符串中的空格、回车、换行等特殊符号
    private fun replaceBlank(str: String?): String {
        // Returns an empty string for null input. Because \s* can match empty text, find succeeds
        // on any non-null string, so replaceAll always runs and removes every whitespace
        // character.
        var dest: String = ""
        if (str != null) {
            var p: Pattern = Pattern.compile("\\s*|\t|\r|\n") //定义正则表达式
            var m: Matcher = p.matcher(str) //匹配str
            if (m.find()) {
                dest = m.replaceAll("") //剔除空格
            }
        }
        return dest
    }


    /**
     * Closes the screen only when the flag is true; a false event is ignored.
     */
    @Subscribe
    fun onEvent(e: LoginStatusBean) {
        if (e.b) {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        //取消注册
        EventBus.getDefault().unregister(this)
    }

    /**
     * Hands the view model to the base class, which depends on initPage having already assigned
     * it.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun onResume() {
        super.onResume()
        // Focuses the field first, then shows the keyboard for it after a 100 ms delay.
        et_bind_mobile.requestFocus()
        et_bind_mobile.postDelayed(Runnable {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(et_bind_mobile, 2)
        }, 100)
    }


    override fun getViewPage() = R.layout.bindmobile_activity


}

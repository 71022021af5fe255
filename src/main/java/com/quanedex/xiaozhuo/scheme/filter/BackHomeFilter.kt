/*
 * Handles the back-home scheme by ignoring its parameters, posting a LoginStatusBean carrying
 * false on the default EventBus, and then starting Main2Activity from the given context.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 跳转到首页
 */
class BackHomeFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        EventBus.getDefault().post(LoginStatusBean(false))
        context.startActivity(Intent(context, Main2Activity::class.java))
    }
}

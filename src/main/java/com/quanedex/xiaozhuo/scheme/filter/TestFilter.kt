/*
 * Shows the parameters' test value as a toast, so the hosting context must be a BaseActivity for
 * the cast to succeed.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.ISchemeFilter
import org.json.JSONObject

/** 测试过滤器
 */
class TestFilter : ISchemeFilter {
    companion object {
        private const val TEST_KEY = "test"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null) {
            // getString throws JSONException when the test key is absent.
            val testValue = paramObj.getString(TEST_KEY)
            (context as BaseActivity).showToast(testValue)
        }
    }
}

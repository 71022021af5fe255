/*
 * Handles the add-to-cart scheme by ignoring its parameters and asking the application to refresh
 * its cart count.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import org.json.JSONObject

/**
 * 添加购物车
 */
class AddShoppingCartFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        XiaoZhuoApplication.updateCartCount()
    }

}

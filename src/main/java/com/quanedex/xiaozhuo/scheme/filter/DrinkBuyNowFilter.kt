/*
 * Passes an H5 buy-now request to the hosting WebViewFragment's getBuyDrink with the goods id and
 * button title. Any other fragment and a null paramObj make this a no-op.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment
import org.json.JSONObject

/**
 * h5点击立即购买
 */
class DrinkBuyNowFilter : ISchemeFilter {

    companion object {
        private const val GOODS_ID = "goods_id"
        private const val REMARK = "remark"
        private const val BUTTON_TITLE = "button_title"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Default button text, kept unless the parameters supply button_title.
        var buttonTitle = "选好了"
        var remark: String? = null
        paramObj?.let {
            if (!it.isNull(BUTTON_TITLE)) buttonTitle = it.get(BUTTON_TITLE) as String
            if (!it.isNull(REMARK)) remark = it.get(REMARK) as String
            // Stays empty when goods_id is missing or JSON null.
            var goodsId = ""
            if (!it.isNull(GOODS_ID)) goodsId = it.get(GOODS_ID) as String

            if (fragment is WebViewFragment) {
                fragment.getBuyDrink(goodsId, buttonTitle)
            }
        }
    }
}

/*
 * Reads SKU options from scheme params and passes them to a hosting WebViewFragment's getBuyDrink;
 * for any other fragment, or none, no call is made.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.scheme.WebViewFragment

import org.json.JSONObject

class ShowSkuFilter : ISchemeFilter {

    companion object {
        private const val BUTTON_TITLE = "button_title"
        private const val GOODS_ID = "goods_id"
        private const val GOODS_TYPE = "goods_type"
        private const val ACTION_TYPE = "action_type"
        private const val HIGO_GOODS = "higo_goods"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            // A missing or null button_title falls back to the built-in label, goods_id to "", and
            // the three numeric keys to 0.
            val buttonTitle =
                if (!paramObj.isNull(BUTTON_TITLE)) paramObj[BUTTON_TITLE] as String else "选好了"
            val goodsId = if (!paramObj.isNull(GOODS_ID)) paramObj[GOODS_ID] as String else ""
            // These keys must be JSON integers when present; parsing runs before the fragment
            // check, so a bad value throws even when no WebViewFragment is there.
            val goodsType = if (!paramObj.isNull(GOODS_TYPE)) paramObj[GOODS_TYPE] as Int else 0
            val actionType = if (!paramObj.isNull(ACTION_TYPE)) paramObj[ACTION_TYPE] as Int else 0
            val higoGoods = if (!paramObj.isNull(HIGO_GOODS)) paramObj[HIGO_GOODS] as Int else 0
            when (fragment) {
                is WebViewFragment -> {
                    fragment.getBuyDrink(goodsId, buttonTitle, goodsType, actionType, higoGoods)
                }
            }
        }
    }
}

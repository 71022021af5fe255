/*
 * Opens a goods detail page for goods_id, choosing VOGoodsInfoActivity when store_type is 1 and
 * DrinkGoodsInfoActivity for any other value; nothing opens when paramObj is null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.goods.DrinkGoodsInfoActivity
import com.quanedex.xiaozhuo.ui.goods.VOGoodsInfoActivity
import org.json.JSONObject

/**
 * 商品详情
 */
class GoodsInfoFilter : ISchemeFilter {

    companion object {
        private const val GOODS_ID = "goods_id"
        private const val STORE_TYPE = "store_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var goodsId: String = ""
        // Defaults to 0 when store_type is missing or JSON null, which routes to the drink page;
        // goodsId likewise defaults to an empty string.
        var storeType = 0

        paramObj?.let {
            if (!it.isNull(GOODS_ID)) goodsId = it.get(GOODS_ID) as String
            if (!it.isNull(STORE_TYPE)) storeType = it.get(STORE_TYPE) as Int

            if (storeType == 1) {
                VOGoodsInfoActivity.open(context, goodsId, storeType)
            } else {
                DrinkGoodsInfoActivity.open(context, goodsId, storeType)
            }


        }
    }
}

/*
 * Opens the customer-service ChatActivity with an account id, goods id, store type and higo_goods
 * value read from the parameters. Unlike the other filters, it still opens when paramObj is null,
 * using defaults for every value.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.im.message.ChatActivity
import org.json.JSONObject

/**
 * 跳转到客服聊天页
 */
class CustomerMessageFilter : ISchemeFilter {

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // Each value is converted through its string form, so 123 and "123" both give 123L; a
        // missing key or a null paramObj gives 0L.
        val accountId = paramObj?.let {
            if (!paramObj.isNull(ACCOUNT_ID)) paramObj.get(ACCOUNT_ID).toString().toLong() else 0L
        } ?: 0L
        val goodsId = paramObj?.let {
            if (!paramObj.isNull(GOODS_ID)) paramObj.get(GOODS_ID).toString() else ""
        } ?: ""
        val storeType = paramObj?.let {
            if (!paramObj.isNull(STORE_TYPE)) paramObj.get(STORE_TYPE).toString() else ""
        } ?: ""
        // Unlike goods id and store type, this stays null rather than empty when absent, so
        // ChatActivity receives null for higo_goods.
        val higoGoods = paramObj?.let {
            if (!paramObj.isNull(HIGO_GOODS)) paramObj.get(HIGO_GOODS).toString() else null
        }
        ChatActivity.open(
            context,
            accountId,
            goodsId,
            storeType,
            higoGoods
        )
    }

    companion object {
        private const val ACCOUNT_ID = "account_id"
        private const val GOODS_ID = "goods_id"
        private const val STORE_TYPE = "store_type"
        private const val HIGO_GOODS = "higo_goods"
    }
}

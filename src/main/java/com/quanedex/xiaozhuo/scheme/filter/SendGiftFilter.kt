/*
 * Opens the gift list dialog for the account in account_id; null params, or a missing or null key,
 * open nothing.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity

import org.json.JSONObject

class SendGiftFilter : ISchemeFilter {

    companion object {
        private const val KEY_ACCOUNT_ID = "account_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            if (!paramObj.isNull(KEY_ACCOUNT_ID)) {
                // Android's getString turns a numeric value into text, so 42 and "42" open the
                // same account.
                GiftListDialogActivity.open(context, paramObj.getString(KEY_ACCOUNT_ID))
            }
        }

    }
}

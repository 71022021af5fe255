/*
 * Opens the soul-mate dialog from a scheme request. It acts only when both the soul_mate object
 * and to_id are present: the object is parsed with Gson, given the id as its account, and passed
 * to SoulMateDialogActivity.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.GsonUtils
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMate
import com.quanedex.xiaozhuo.ui.friendrequest.SoulMateDialogActivity
import org.json.JSONObject

/** 打开灵魂伴侣弹窗
 */
class SoulMateFilter : ISchemeFilter {
    companion object {
        private const val ID_KEY = "to_id"
        private const val SOUL_MATE = "soul_mate"
    }

    override fun process(
        context: Context,
        paramObj: JSONObject?,
        fragment: Fragment?
    ) {
        if (paramObj != null && !paramObj.isNull(SOUL_MATE) &&
            !paramObj.isNull(ID_KEY)
        ) {
            val soulMate =
                GsonUtils.fromJson(paramObj.get(SOUL_MATE).toString(), SoulMate::class.java)
            // The id from to_id replaces any accountId the parsed JSON carried.
            soulMate.accountId = paramObj.getString(ID_KEY)
            SoulMateDialogActivity.open(context, soulMate)
        }
    }
}

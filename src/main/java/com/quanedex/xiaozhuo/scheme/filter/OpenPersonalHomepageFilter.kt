/*
 * Opens the profile page of the account named by target_account_id. Nothing happens when the
 * parameters or that key are missing or null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileActivity
import org.json.JSONObject

class OpenPersonalHomepageFilter : ISchemeFilter {
    companion object {
        private const val KEY: String = "target_account_id"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        if (paramObj != null && !paramObj.isNull(KEY)) {
            // getString turns a numeric id into its string form, so the id can be stored as either
            // JSON type.
            var targetAccountId = paramObj.getString(KEY)
            MineProfileActivity.open(context, targetAccountId)
        }
    }

}

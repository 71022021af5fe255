/*
 * Opens the user list for a tag by reading tag_id and title from the parameters.
 * UserListActivity.open is called only when both values are present, so a null object or either
 * missing key leaves the request unhandled.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.userlist.UserListActivity
import org.json.JSONObject

/** 根据标签id查询人
 */
class TagAcountListFilter : ISchemeFilter {
    companion object {
        private const val TAG_ID = "tag_id"
        private const val TITLE = "title"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var id: String? = null
        var title: String? = null
        if (paramObj != null) {
            if (!paramObj.isNull(TAG_ID)) {
                // The cast accepts only a JSON string; a numeric tag_id throws ClassCastException.
                id = paramObj.get(TAG_ID) as String
            }
            if (!paramObj.isNull(TITLE)) {
                title = paramObj.get(TITLE) as String
            }
        }
        if(id!=null&&title!=null) {
            UserListActivity.open(context, id, title)
        }
    }
}

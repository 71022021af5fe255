/*
 * Turns a comment scheme's JSON params into one call to SendCommentActivity.open, with empty
 * strings for missing or null text keys and 0 for a missing comment type.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context

import androidx.fragment.app.Fragment

import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.inspiration.comment.SendCommentActivity

import org.json.JSONObject

class SendCommentFilter:ISchemeFilter {

    companion object {
        private const val RELATION_ID = "relation_id"
        private const val REPLY_ID = "reply_id"   // 评论id
        private const val TO_REPLY_ID = "to_reply_id" // 评论的评论id 
        private const val PLACEHOLDER = "placeholder"
        private const val HANDLE_PARAM = "handle_param"
        private const val COMMENT_TYPE = "comment_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        // With null params no screen is opened.
        paramObj?.let {
            // isNull is true for both a missing key and JSON null, so the cast runs only on a
            // present value, which must be a JSON string; e.g. {"relation_id":"9"} gives
            // relationId "9" and every other string "".
            val relationId = if (!paramObj.isNull(RELATION_ID)) paramObj[RELATION_ID] as String else ""
            val reply_id = if (!paramObj.isNull(REPLY_ID)) paramObj[REPLY_ID] as String else ""
            val to_reply_id = if (!paramObj.isNull(TO_REPLY_ID)) paramObj[TO_REPLY_ID] as String else ""
            val placeholder = if (!paramObj.isNull(PLACEHOLDER)) paramObj[PLACEHOLDER] as String else ""
            val handle_param = if (!paramObj.isNull(HANDLE_PARAM)) paramObj[HANDLE_PARAM] as String else ""
            // comment_type must be a JSON integer when present: 2 passes the Int cast, while "2"
            // would throw.
            val comment_type = if (!paramObj.isNull(COMMENT_TYPE)) paramObj[COMMENT_TYPE] as Int else 0
            SendCommentActivity.open(context,relationId,reply_id,to_reply_id,placeholder,handle_param,comment_type)
        }
    }
}

/*
 * Opens CommentActivity for one item's comments, passing relation_id and comment_type from the
 * parameters; nothing opens when paramObj is null.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentActivity
import org.json.JSONObject

/**
 * 跳转到单个项目评论
 */
class CommentListFilter : ISchemeFilter {

    companion object {
        private const val RELATION_ID = "relation_id"
        private const val COMMENT_TYPE = "comment_type"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            // These defaults apply when a key is missing or JSON null: an empty relation id and
            // comment type 0.
            var relationId: String = ""
            var commentType = 0

            if (!it.isNull(RELATION_ID)) relationId = it.get(RELATION_ID) as String
            if (!it.isNull(COMMENT_TYPE)) commentType = it.get(COMMENT_TYPE) as Int

            CommentActivity.open(context, relationId, commentType)
        }

    }
}

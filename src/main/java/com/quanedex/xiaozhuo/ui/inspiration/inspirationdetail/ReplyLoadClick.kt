/*
 * Loads more replies when a comment's load button is clicked. It requests the replies from the
 * adapter's view model, finds the comment in commentList, merges the page into its replies and
 * refreshes the nested replies adapter; the button hides once status is false.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

import com.quanedex.framework.base.BaseActivity

internal class ReplyLoadClick(
    val holder: InspirationDetailAdapter.InspirationDetailCommentViewHolder,
    val data: Any,
    val adapter: InspirationDetailAdapter
) :
    Function1<View, Unit> {
    override fun invoke(it: View) {
        // Without a BaseActivity context the click does nothing.
        if (holder.adapter.mContext is BaseActivity) {
            holder.adapter.mViewModel!!.requestReplies((data as CommentItem).id) { status, data ->
                if (data.isEmpty()) {
                    if (!status) {
                        it.visibility = View.GONE
                    }
                    return@requestReplies
                }
                var pos = -1

                for (i in 0 until holder.adapter.commentList.size) {
                    if (holder.adapter.commentList[i].id == this.data.id) {
                        pos = i
                        break
                    }
                }
                if (pos == -1) {
                    return@requestReplies
                }
                var isexited = -1

                // Only the first loaded reply is looked up. Existing [A,B] with page [A,B,C] finds
                // A, so the list is cleared and becomes [A,B,C]; page [C,D] finds nothing and is
                // appended, giving [A,B,C,D].
                for (i in 0 until holder.adapter.commentList[pos].replies!!.size) {
                    if (holder.adapter.commentList[pos].replies!![i].id == data[0].id) {
                        isexited = i
                        break
                    }
                }
                // The loaded page already contains shown replies, so rebuild the list from it
                if (isexited != -1) {
                    holder.adapter.commentList[pos].replies!!.clear()
                }
                holder.adapter.commentList[pos].replies!!.addAll(data)
                adapter.setData(holder.adapter.commentList[pos].replies!!)
                adapter.notifyDataSetChanged()
                // No more replies to load: hide the load button
                if (!status) {
                    it.visibility = View.GONE
                }
            }
        }
    }

}

/*
 * Handles a tap on the divider row by calling the adapter's funcReply with null, so no comment is
 * passed as the reply target.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View

class InspirationDetailDivOnBindClickListener(
    private val holder: InspirationDetailAdapter.InspirationDetailDivViewHolder
) : (View) -> Unit {

    override fun invoke(view: View) {
        holder.adapter.funcReply.invoke(null)
    }
}

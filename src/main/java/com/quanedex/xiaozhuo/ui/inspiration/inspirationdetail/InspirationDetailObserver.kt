/*
 * Applies loaded inspiration details to the activity. It hides the deleted-content frame, stores
 * the data as mHeadData, signals the handler, rebuilds the header and like state, binds the share
 * button, and logs a detail "show" event.
 */
package com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.lifecycle.Observer

import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.utils.params.PublicParams

class InspirationDetailObserver(private val activity: InspirationDetailActivity) : Observer<InspirationDetailData> {
    override fun onChanged(data: InspirationDetailData) {
        activity.findViewById<FrameLayout>(R.id.fl_del_info).visibility = View.GONE
        activity.mHeadData = data
        activity.mHandler.sendEmptyMessage(0)
        activity.setHeadView()
        //设置点赞
        activity.updateLike()

        // Each emission binds the share button again. A tap stores the topic id in
        // XiaoZhuoApplication.shareFeedId before initShareView runs.
        activity.findViewById<ImageView>(R.id.iv_comment_share).clickDelay({
            XiaoZhuoApplication.shareFeedId = activity.mViewModel.topicId
            activity.initShareView()
            BIUtil.setMap(PublicParams.getParamsMap())
            BIUtil().setAction("click").setPage("A_Inspiration").setSpm("A_Inspiration:module=share:pos=-20:frame=-1").execute()
        })

        // The BI map is reloaded from PublicParams before each event, so the show event carries
        // the current public params.
        BIUtil.setMap(PublicParams.getParamsMap())

        // The show event's context carries the feed type as a string, the feed id and the author's
        // account id.
        BIUtil().setAction("show").setPage("A_Inspiration").setSpm("A_Inspiration:module=details:pos=-20:frame=-1")
                .setCtx(BIUtil.CtxBuilder().kv("inspiration_type", data.feed_type.toString())
                .kv("inspiration_id", data.id)
                .kv("inspiration_account", data.account_info.account_id)
                .build()).execute()
    }
}

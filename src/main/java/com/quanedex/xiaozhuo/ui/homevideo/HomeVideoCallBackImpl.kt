/*
 * Implements the feed adapter's item callbacks. Each one writes the touched position and views
 * into shared fields of the fragment, then starts the matching request, screen or permission flow.
 * Reply handlers such as FollowStatusObserver read fragment.pos and the stored views back later,
 * so these fields must be set before each request. Most handlers look up the feed item at the
 * given position and throw if it or a needed id is missing.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.Manifest
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quanedex.framework.bi.BIUtil
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.gift.GiftListDialogActivity
import com.quanedex.xiaozhuo.ui.inspiration.comment.CommentActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.search.SearchActivity
import com.quanedex.xiaozhuo.utils.PreferenceUtils
import com.quanedex.xiaozhuo.utils.params.PublicParams

class HomeVideoCallBackImpl(
    val fragment: HomeVideoFragment
) : HomeVideoAdapter.HomeVideoCallBack {
    override fun callFollowBack(position: Int, imgView: ImageView) {
        fragment.pos = position
        fragment.imgFollow = imgView
        // Sends "1" when the item's status is 1 and "2" otherwise, including a null status. The
        // position and image view are stored first so the follow reply can update that same row.
        if (fragment.feedData?.get(position)?.follow_status == 1) {
            fragment.mViewModel.requestFollow(
                "1",
                fragment.feedData?.get(position)?.account_info?.account_id!!
            )
        } else {
            fragment.mViewModel.requestFollow(
                "2",
                fragment.feedData?.get(position)?.account_info?.account_id!!
            )
        }

    }

    /**
     * Prepares the share view for the item, then logs a click event for the index page's share
     * module using the shared public parameters.
     */
    override fun callShareBack(position: Int) {
        fragment.initShareView(position)
        BIUtil.setMap(PublicParams.getParamsMap())
        BIUtil().setAction("click")
            .setPage("A_Index")
            .setSpm("spm=A_Index:module=inspirationShare:pos=-20:frame=-1")
            .execute()
    }

    /**
     * Shows a loading dialog and stores the position, like icon and count view on the fragment
     * before requesting data for the item's account.
     */
    override fun callLikeBack(position: Int, imgView: ImageView, tv: TextView) {
        fragment.showLoadingDialog()
        fragment.pos = position
        fragment.imgLike = imgView
        fragment.likeNum = tv
        fragment.mViewModel.getHiFiveUserData(fragment.feedData?.get(position)?.account_info?.account_id!!)
    }

    /**
     * The scan callback and the camera permission with its prompt text are both set on the
     * fragment before requestPermissions runs.
     */
    override fun callScan() {
        fragment.fpermissionCallBack = CallScanPermissionCallback(this)
        fragment.setPermissions(
            Manifest.permission.CAMERA,
            "请到设置中开启${XiaoZhuoApplication.app_name}相机权限"
        )
        fragment.requestPermissions()
    }

    override fun callSearch() {
        val search = fragment.homeData?.data?.search_placeholder
        // The search placeholder, which may be null, is passed along as the "search" extra.
        fragment.startActivity(Intent(fragment.activity, SearchActivity::class.java).apply {
            putExtra("search", search)
        })
    }

    override fun startVideo(position: Int, rl: RelativeLayout) {
        fragment.rlGuide = rl
        fragment.pos = position
        // Until the high-five guide is marked as seen, each video start cancels and restarts the
        // countdown, so it always runs its full length from this video.
        if (!PreferenceUtils.isGuideHiFive()) {
            fragment.mCountDownTimer?.cancel()
            fragment.mCountDownTimer?.start()
        }
    }

    override fun onPrepareClick(position: Int) {
        fragment.startVideo(fragment.feedData?.get(position), position)
    }

    /**
     * Dispatches on type. "message" opens comments for the item id. "shop" opens the gift list
     * when logged in, or otherwise the phone login screen. "avatar" opens the account's personal
     * link. "video" and any other type do nothing.
     */
    override fun callBack(position: Int, type: String, tv: TextView) {
        fragment.pos = position
        if (type == "message") {
            fragment.tvComment = tv
            //评论
            CommentActivity.open(fragment.activity!!, fragment.feedData?.get(position)?.id!!, 2)
        } else if (type == "shop") {
            if (XiaoZhuoApplication.getAccount()?.isLogin!!) {
                GiftListDialogActivity.open(
                    fragment.context!!, fragment.feedData?.get(position)?.account_info?.account_id!!
                )
            } else {
                fragment.startActivity(Intent(fragment.activity, PhoneLoginActivity::class.java))
            }
        } else if (type == "avatar") {
            //webViewActivity
            SchemeUtil.openWebViewOrScheme(
                fragment.context!!,
                fragment.feedData?.get(position)?.account_info?.personal_link!!,
                null
            )
        } else if (type == "video") {
        }
    }

}

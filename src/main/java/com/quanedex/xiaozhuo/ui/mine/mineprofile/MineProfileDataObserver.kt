/*
 * Applies newly observed profile data to the activity. It renders the info, marks the activity as
 * showing, and caches the data in mHeadData before anything reads it back. Non-empty edit icon
 * URLs are loaded as bitmaps that arrive through callbacks into activity fields. It then builds
 * the header, sets the toolbar title to the nickname, and, on the user's own profile, updates the
 * cached account avatar.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication

class MineProfileDataObserver(
    private val activity: MineProfileActivity
) : Observer<MineProfileData> {
    override fun onChanged(data: MineProfileData) {
        activity.showInfo(data)
        activity.isShow = true
        activity.mHeadData = data
        if (!TextUtils.isEmpty(activity.mHeadData?.white_edit_icon_url)) {
            ImageUtil.getBitmap(activity, activity.mHeadData?.white_edit_icon_url
            ) {
                activity.whiteEditBitmap = it
            }
        }
        if (!TextUtils.isEmpty(activity.mHeadData?.gray_edit_icon_url)) {
            ImageUtil.getBitmap(activity, activity.mHeadData?.gray_edit_icon_url
            ) {
                activity.grayEditBitmap = it
            }
        }
        activity.setHeadView()
        (activity.findViewById<View>(R.id.tv_mine_profile_toobla) as TextView).text = activity.mHeadData?.nick_name
        if (XiaoZhuoApplication.account.accountId == data.account_id) {
            XiaoZhuoApplication.account.avatar = data.avatar
        }

    }
}

/*
 * Handles a follow reply. On error code 0 it saves the new status on the feed item at the
 * fragment's stored position. It then loads the matching icon into the stored image view.
 * Separately, any non-empty message is shown as a toast unless its code is one of four listed
 * codes.
 */
package com.quanedex.xiaozhuo.ui.homevideo

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.ui.search.FollowBean

class FollowStatusObserver(
    val fragment: HomeVideoFragment
) : Observer<FollowBean> {
    override fun onChanged(bean: FollowBean) {
        if (bean.error_code != null && bean.error_code == 0) {
            fragment.feedData?.get(fragment.pos)?.follow_status =
                bean.data?.follow_status?.toInt()
            // Status 1 loads un_follow_icon_url. Any other status, including null, loads
            // follow_icon_url. Both read the item at fragment.pos, so that field must still point
            // at the row that was clicked.
            if (bean.data?.follow_status?.toInt() == 1) {
                ImageUtil.getBitmap(
                    fragment.activity!!,
                    fragment.feedData?.get(fragment.pos)
                        ?.un_follow_icon_url
                ) { FollowBitmapSetter(this)(it) }             //已关注
            } else {
                ImageUtil.getBitmap(
                    fragment.activity!!,
                    fragment.feedData?.get(fragment.pos)
                        ?.follow_icon_url
                ) { UnfollowBitmapSetter(this)(it) }         //未关注
            }
        }
        if (!TextUtils.isEmpty(bean.message)) {
            // The toast shows for a null code or any code other than 4161222, 4190027, 4161241 and
            // 4161240. This check also runs after a successful reply with a message.
            if (bean.error_code == null || bean.error_code != 4161222) {
                if (bean.error_code == null || bean.error_code != 4190027) {
                    if (bean.error_code == null || bean.error_code != 4161241) {
                        if (bean.error_code == null || bean.error_code != 4161240) {
                            ToastUtil.show(fragment.context!!, bean.message!!)  //其他
                        }
                    }
                }
            }
        }
    }
}

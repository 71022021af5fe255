/*
 * Permission callback that opens the activity's photo dialog for PhotoItemClick.
 */
package com.quanedex.xiaozhuo.ui.mine.profileEdit

import com.quanedex.framework.base.BaseActivity

class PhotoPermissionCallback(val owner :PhotoItemClick) : BaseActivity.PermissionCallBack{
    override fun callBack() {
        owner.activity.showDialog()
    }
}

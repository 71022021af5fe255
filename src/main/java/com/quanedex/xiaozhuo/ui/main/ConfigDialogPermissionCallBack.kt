/*
 * Once the storage permission step completes, downloads the APK from the upgrade link in the
 * update listener's config data.
 */
package com.quanedex.xiaozhuo.ui.main

import com.quanedex.framework.base.BaseActivity

internal class ConfigDialogPermissionCallBack(private val listener: ConfigDialogListener) : BaseActivity.PermissionCallBack {

    override fun callBack() {
        listener.let {
            it.activity.downloadApk(it.configData?.upgrade_info?.link_value!!)
        }
    }

}

/*
 * Stateless singleton that can be passed wherever a (View) -> Unit click handler is expected.
 */
package com.quanedex.xiaozhuo.ui.main

import android.view.View

/**
 * 下载apk时使用的点击回调，不做任何处理
 */
internal object DownloadApkClick : (View) -> Unit {
    override fun invoke(it: View) {

    }

}

package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack

/**
 * Retries the publish once more when auto retry is enabled.
 */
class PublishMessageOnNextCallBack(private val outer: PublishMessageCallback) : ICallBack.CallBackImpl<Any>() {
    override fun onNext(data: Any?) {
        if (outer.autoRetry) {
            // Only runs when outer.autoRetry is set; otherwise a successful result is ignored. The
            // data argument is never read.
            outer.viewModel.publishMessageInternal(outer.message, false)
        }
    }
}

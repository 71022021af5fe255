/*
 * Runs after IMClock resyncs. If autoRetry was set, it re-sends the outer callback's message
 * through publishMultiMessageInternal with false as the second argument.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ICallBack

class RetryPublishMultiMessageCallback (private val outer: PublishMultiMessageCallback) :ICallBack.CallBackImpl<Any>(){
    override fun onNext(data: Any?) {
        if (outer.autoRetry)
            outer.viewModel.publishMultiMessageInternal(outer.message,false)
    }
}

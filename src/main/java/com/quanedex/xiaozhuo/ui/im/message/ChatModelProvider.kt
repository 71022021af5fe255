/*
 * Returns the ChatModel that ModelManager gives for its class, on each invoke.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager

private object ChatModelProvider : Function0<ChatModel> {
    override fun invoke(): ChatModel = ModelManager.getModel(ChatModel::class.java)
}

/*
 * Returns the FriendRequestListModel that ModelManager gives for that class whenever the provider
 * is invoked.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.friendrequest.FriendRequestListModel

private object FriendRequestModelProvider : Function0<FriendRequestListModel> {
    override fun invoke(): FriendRequestListModel = ModelManager.getModel(FriendRequestListModel::class.java)
}

/*
 * Returns the ProfileModel that ModelManager gives for the ProfileModel class, whenever the
 * provider is invoked.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.mine.profileEdit.ProfileModel

private object ProfileModelProvider : Function0<ProfileModel> {
    override fun invoke(): ProfileModel = ModelManager.getModel(ProfileModel::class.java)
}

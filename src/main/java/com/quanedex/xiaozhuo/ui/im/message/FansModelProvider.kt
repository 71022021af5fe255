/*
 * Returns the FansModel that ModelManager gives for the FansModel class, each time it is invoked.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.fans.FansModel

private object FansModelProvider : Function0<FansModel> {
    override fun invoke(): FansModel = ModelManager.getModel(FansModel::class.java)
}

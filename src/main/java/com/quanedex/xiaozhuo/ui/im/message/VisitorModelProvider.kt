/*
 * Returns the VisitorListModel that ModelManager gives for the VisitorListModel class, whenever
 * the provider is invoked.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.visitor.VisitorListModel

private object VisitorModelProvider : Function0<VisitorListModel> {
    override fun invoke(): VisitorListModel = ModelManager.getModel(VisitorListModel::class.java)
}

/*
 * Returns the OrderModel that ModelManager gives for the OrderModel class, whenever it is invoked.
 */
package com.quanedex.xiaozhuo.ui.im.message

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.ui.order.OrderModel

private object OrderModelProvider : Function0<OrderModel> {
    override fun invoke(): OrderModel = ModelManager.getModel(OrderModel::class.java)
}

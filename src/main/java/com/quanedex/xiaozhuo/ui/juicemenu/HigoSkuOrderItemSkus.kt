/*
 * Open base holding a mutable SKU list, subclassed to add path_id.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

open class HigoSkuOrderItemSkus(
        val skus: MutableList<SkuOrderItem>
)

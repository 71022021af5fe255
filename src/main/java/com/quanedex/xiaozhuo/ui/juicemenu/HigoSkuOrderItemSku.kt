/*
 * Extends the open SKU group with a path_id, forwarding skus upward.
 */
package com.quanedex.xiaozhuo.ui.juicemenu

class HigoSkuOrderItemSku(
        val path_id: String,
        skus: MutableList<SkuOrderItem>
) : HigoSkuOrderItemSkus(skus)

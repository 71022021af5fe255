/*
 * Holds display strings and a Gateway list; only batch_id is mutable.
 */
package com.quanedex.xiaozhuo.ui.gift

data class PayModeData(
    val amount: String,
    val button_text: String,
    val desc: String,
    val gateway_list: List<Gateway>,
    val title: String,
    var batch_id: String
)

/*
 * Holds one response: page config, wallet info, the list and paging numbers.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class OrangesBean(
    var config: Config? = null,
    var list: List<OrangesItem>,
    var next: Int? = null,
    var p: Int? = null,
    var size: Int? = null,
    var total: Int? = null,
    var wallet_info: WalletInfo? = null
)

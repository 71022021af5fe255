/*
 * Holds a wallet's coin balance as an optional string.
 */
package com.quanedex.xiaozhuo.ui.myoranges

data class WalletInfo(
    var coin_balance: String? = null
)

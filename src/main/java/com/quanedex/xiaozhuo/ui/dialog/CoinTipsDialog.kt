/*
 * Builder keeps an optional NewUserDialogBean, and build() hands it to the private constructor,
 * whose init block inflates the layout and fills each view from it. build() also works without
 * setData, in which case every view gets null. The button closes the dialog through clickDelay.
 */
package com.quanedex.xiaozhuo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.main.NewUserDialogBean

/**
 * The new-user coin tip: its title, text, the accounts that got coins (CoinTipsBanner) and a button
 * that closes it. Only Builder creates it.
 */
class CoinTipsDialog private constructor(context: Context, data: NewUserDialogBean?) : Dialog(context, R.style.dialog_hifive) {
    class Builder(var context: Context) {
        private var data: NewUserDialogBean? = null
        fun setData(data: NewUserDialogBean): Builder {
            this.data = data
            return this
        }

        fun build(): CoinTipsDialog {
            return CoinTipsDialog(context, data)
        }
    }

    init {
        setContentView(R.layout.dialog_coin_tips)
        // Each field is read with ?., so a null bean leaves the texts empty and passes null to
        // CoinTipsBanner.setData.
        findViewById<TextView>(R.id.tv_coin_tips_title).text = data?.pop_title
        findViewById<TextView>(R.id.tv_coin_tips_desc).text = data?.pop_desc
        findViewById<CoinTipsBanner>(R.id.banner_coin_tips).setData(data?.list)
        findViewById<TextView>(R.id.tv_coin_tips_btn).text = data?.button_text
        findViewById<TextView>(R.id.tv_coin_tips_btn).clickDelay { dismiss() }
    }
}

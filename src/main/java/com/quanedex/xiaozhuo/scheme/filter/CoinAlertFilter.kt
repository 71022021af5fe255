/*
 * Fetches a user's coin details for the account_id in the parameters and shows them in a
 * MineOrangeDialog. process builds the common request params plus other_account_id, shows a
 * loading dialog when the context is a BaseActivity, and calls MineProfileModel.getMineOrange. Its
 * onNext callback shows the dialog when error_code is 0, toasts the server message otherwise, and
 * then dismisses the loading dialog. Nothing is requested without parameters or an id.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import androidx.fragment.app.Fragment
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.framework.util.ToastUtil
import com.quanedex.xiaozhuo.ui.dialog.MineOrangeDialog
import com.quanedex.xiaozhuo.ui.mine.bean.MineOrangeBean
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileModel
import com.quanedex.xiaozhuo.utils.params.PublicParams
import org.json.JSONObject

/**
 * 妙多币详情弹框
 */
class CoinAlertFilter : ISchemeFilter {

    companion object {
        private const val ACCOUNT_ID = "account_id"
    }

    /**
     * Assigned again on each successful response, so it holds the most recently built dialog.
     */
    private lateinit var mineOrangeDialog: MineOrangeDialog

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        paramObj?.let {
            var accountId: String? = null
            // toString() turns a numeric id and a string id into the same text, so 42 and "42"
            // both send "42".
            if (!it.isNull(ACCOUNT_ID)) accountId = it.get(ACCOUNT_ID).toString()

            if (accountId != null) {
                val model = ModelManager.getModel(MineProfileModel::class.java)
                val params = PublicParams.getParamsMap()
                params["other_account_id"] = accountId
                if (context is BaseActivity) {
                    context.showLoadingDialog()
                }
                model.getMineOrange(params, object :
                    ICallBack.CallBackImpl<ResponseBean<MineOrangeBean>>() {
                    override fun onNext(data: ResponseBean<MineOrangeBean>?) {
                        if (data?.error_code == 0) {
                            // The activity may be destroyed while the request runs, so the dialog
                            // is only built for a BaseActivity that is still alive.
                            if (context is BaseActivity && !context.isDestroyed) {
                                mineOrangeDialog = MineOrangeDialog.Builder(context)
                                    .setData(data.data!!)
                                    .build()
                                mineOrangeDialog.show()
                            }
                        } else if (data != null) {
                            ToastUtil.show(context, data.message)
                        }
                        // Runs for success, error and null data alike, so every onNext call closes
                        // the loading dialog that was opened before the request.
                        if (context is BaseActivity) {
                            context.dismissLoadingDialog()
                        }
                    }
                })
            }
        }

    }
}

/*
 * Receives callbacks from the Tencent XG push SDK and logs most of them. When a notification is
 * shown, or clicked with action type 0, it reads push_id from the notification's custom-content
 * JSON. It then reports that ID through PushModel.pushReport, with type 1 for shown and type 2 for
 * clicked, adding both keys to PublicParams.pushParamsMap. Reports are sent with no callback, so
 * their results are never observed here.
 */
package com.quanedex.xiaozhuo.utils.xg

import android.content.Context
import android.util.Log

import com.quanedex.framework.data.model.ModelManager
import com.quanedex.xiaozhuo.utils.params.PublicParams
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

import org.json.JSONObject

class XGMessageReceiver : XGPushBaseReceiver() {
    private val TAG = "XGReceiver"

    override fun onUnregisterResult(context: Context?, errorCode: Int) {
        Log.d(TAG, errorCode.toString())
    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tagName: String?) {
        Log.d(TAG, tagName)
    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tagName: String?) {
        Log.d(TAG, tagName.toString())
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        Log.d(TAG, message.toString())
    }

    override fun onNotifactionClickedResult(context: Context?, clickedResult: XGPushClickedResult) {
        Log.d(TAG, clickedResult.toString())


        // Only action type 0 is reported. Other click actions are only logged.
        if (clickedResult.actionType == 0L) {
            // Missing or empty custom content has no push_id to report, so the method returns
            // before parsing.
            if (clickedResult.customContent.isNullOrEmpty()) return
            val params = PublicParams.pushParamsMap
            val jsonObj = JSONObject(clickedResult.customContent)
            if (jsonObj.has("push_id")) {
                val pushId = jsonObj.getString("push_id")
                params["push_id"] = pushId
                // Type 2 marks a click, as opposed to type 1 sent from onNotifactionShowedResult.
                params["type"] = "2"
                ModelManager.getModel(PushModel::class.java).pushReport(params, null)
            }

        }

    }

    override fun onNotifactionShowedResult(context: Context?, showedResult: XGPushShowedResult) {
        Log.d(TAG, showedResult.toString())
        // Same guard as the click handler: no custom content means nothing to report.
        if (showedResult.customContent.isNullOrEmpty()) return
        val params = PublicParams.pushParamsMap
        val jsonObj = JSONObject(showedResult.customContent)
        if (jsonObj.has("push_id")) {
            val pushId = jsonObj.getString("push_id")
            params["push_id"] = pushId
            // Type 1 marks a shown notification.
            params["type"] = "1"
            ModelManager.getModel(PushModel::class.java).pushReport(params, null)
        }
    }

    override fun onRegisterResult(context: Context?, errorCode: Int, registerResult: XGPushRegisterResult?) {
        Log.d(TAG, registerResult.toString())
    }
}

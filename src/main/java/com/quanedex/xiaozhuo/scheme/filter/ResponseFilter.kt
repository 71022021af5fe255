/*
 * Shows a dialog screen for a response that carries a message and an error code, and shows nothing
 * unless both are present.
 */
package com.quanedex.xiaozhuo.scheme.filter

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.quanedex.framework.scheme.ISchemeFilter
import com.quanedex.xiaozhuo.ui.dialog.DialogActivity
import org.json.JSONObject

class ResponseFilter : ISchemeFilter {
    companion object {
        private const val MESSAGE: String = "message"
        private const val ERROR_CODE: String = "error_code"
    }

    override fun process(context: Context, paramObj: JSONObject?, fragment: Fragment?) {
        var code: Int? = null
        var message: String? = null
        if (paramObj != null && !paramObj.isNull(MESSAGE)) {
            message = paramObj[MESSAGE] as String
            // error_code is read only when a message exists, and it must be an Int. A message with
            // no code leaves code null, so no dialog opens.
            code = if (paramObj.isNull(ERROR_CODE)) null else paramObj[ERROR_CODE] as Int
        }
        if (message != null && code != null) {
            val intent = Intent(context, DialogActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("message", message)
            // NEW_TASK lets the dialog start from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}

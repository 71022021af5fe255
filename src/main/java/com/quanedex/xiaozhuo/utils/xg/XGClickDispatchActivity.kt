/*
 * Handles a push-notification click. onCreate takes the intent's data URI, strips the dispatch
 * prefix, routes the rest through handleUrl and then finishes at once, so the activity never stays
 * on screen. handleUrl hands app-scheme and http links to SchemeUtil after URL-encoding any
 * json_params value. Any other text is parsed as a JSON object naming an activity to start with
 * string extras. Missing intent data becomes an empty string, which fails JSON parsing, so nothing
 * opens.
 */
package com.quanedex.xiaozhuo.utils.xg

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.quanedex.framework.scheme.SchemeUtil

import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

class XGClickDispatchActivity : AppCompatActivity() {

    companion object {
        private val TAG = XGClickDispatchActivity::class.java.simpleName
        /**
         * String.replace removes every occurrence of this prefix in the URI, not only a leading
         * one.
         */
        private const val XG_PUSH = "xgscheme://click/dispatch?url="
        private const val KEY_ACTIVITY = "activity"
        private const val KEY_PARAMS = "params"
        private const val KEY_PARAM_KEY = "param_key"
        private const val KEY_PARAM_VALUE = "params_value"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate :  xg push notification clicked")
        val uri = intent.data
        if (uri != null) {
            //notification clicked

            val msgUrl = uri.toString().replace(XG_PUSH, "")
            Log.d(TAG, "uri = $uri")

            handleUrl(msgUrl)
        } else {
            Log.d(TAG, "uri =  null")
            handleUrl("")
        }


        // Runs after handleUrl has returned, whether or not a target was opened.
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    private fun handleUrl(url: String) {
        var newUrl = url
        Log.d(TAG, "handleUrl = $newUrl")
        // The "http" check also matches https links.
        if (newUrl.startsWith("xiaozhuo://") || newUrl.startsWith("http")) {
            // encode everything after "json_params=" so the JSON survives as one query value
            val index = newUrl.indexOf("json_params=")
            if (index != -1) {
                newUrl = newUrl.substring(0, index + 12) + URLEncoder.encode(
                    newUrl.substring(index + 12),
                    "UTF-8"
                )
            }
            SchemeUtil.openWebViewOrScheme(this@XGClickDispatchActivity, newUrl, null)

        } else {
            val json = try {
                JSONObject(newUrl)
            } catch (e: JSONException) {
                Log.d(TAG, "handleUrl : not a json payload")
                return
            }
            // isNull is true both for an absent key and for an explicit JSON null, and either one
            // skips the launch.
            if (!json.isNull(KEY_ACTIVITY)) {
                val activityName = json.getString(KEY_ACTIVITY)
                // any app or link may send this payload: it opens only what other apps may open,
                // an exported activity of this app
                val info = try {
                    packageManager.getActivityInfo(ComponentName(this, activityName), 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                }
                // A name that is not an activity of this app gives null info, and like a
                // non-exported activity it stops here before Class.forName runs.
                if (info?.exported != true) return
                val intent =
                    Intent(this@XGClickDispatchActivity, Class.forName(activityName))
                if (!json.isNull(KEY_PARAMS)) {
                    val array = json.getJSONArray(KEY_PARAMS)
                    for (i in 0 until array.length()) {
                        // Each params entry must be an object holding both keys as strings.
                        // Otherwise the cast or getString throws.
                        val param = array.get(i) as JSONObject
                        intent.putExtra(
                            param.getString(KEY_PARAM_KEY),
                            param.getString(KEY_PARAM_VALUE)
                        )
                    }
                }
                startActivity(intent)
            }
        }

    }
}

/*
 * Routes a link string either to a scheme handler or to a web view activity. The setters, and an
 * assignment to schemeMap, must run first, because reading an unset lateinit field throws. For a
 * scheme link, the text after '?' is split into key=value pairs, the value under the scheme key is
 * URL-decoded and parsed as JSON, and the authority up to its first dot becomes the type. That
 * type is then looked up in schemeMap, and the named ISchemeFilter is built by reflection to
 * process the parameters.
 */
package com.quanedex.framework.scheme

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.StringUtil
import java.lang.reflect.InvocationTargetException
import java.net.URI
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

object SchemeUtil{

    private lateinit var mUrlKeyParams: String
    private lateinit var mSchemeKeyParams:String
    lateinit var mSchemeUrlPrefix: String
    private var mToolbarKeyParams:String? = null
    lateinit var schemeMap: Map<String,String>
    private lateinit var webViewClass:Class<out BaseActivity>

    fun setWebViewClass(clazz:Class<out BaseActivity>){
        webViewClass = clazz
    }

    fun setSchemeUrlPrefix(prefix:String){
        mSchemeUrlPrefix = prefix
    }

    fun setSchemeKeyParams(key:String){
        mSchemeKeyParams = key
    }

    fun setUrlKeyParams(urlKey:String){
        mUrlKeyParams = urlKey
    }

    @Suppress("unused")
    fun openWebViewOrScheme(context: Context, host: String, fragment: Fragment? = null, isHiddenToolbar:Int=0){
        if(TextUtils.isEmpty(host)){
            return
        }
        if(host.startsWith(mSchemeUrlPrefix)){
            openScheme(context,host,fragment)
        }else if(host.startsWith("http")){
            val intent = Intent(context, webViewClass)
            intent.putExtra(mUrlKeyParams, host)
            intent.putExtra("is_show_toolbar",isHiddenToolbar)
            context.startActivity(intent)
        }
    }

    private var lastHost: String? = null
    private var lastTime: Long = 0L

    /**
     * 防止短时间内多次打开同一个链接。
     */
    private const val GAP_OF_SAME_SCHEME: Long=0

    fun openScheme(context: Context, protocolStr: String, fragment: Fragment?) {
        if (System.currentTimeMillis() - lastTime < GAP_OF_SAME_SCHEME &&
                (TextUtils.isEmpty(protocolStr) && protocolStr == lastHost)) {
            return
        }

        lastTime = System.currentTimeMillis()
        lastHost = protocolStr
        try {
            val uri = URI(protocolStr)
            var host: String? = null
            val query = uri.authority
            // With no '?', indexOf returns -1, so the whole string is parsed as the query.
            var json: String? = protocolStr.substring(protocolStr.indexOf('?') + 1)

            var paramObj: JSONObject? = null
            if (json != null) {
                val params = json.split("&")
                if (params != null) {
                    val paramPairs = HashMap<String, String>()
                    for (p in params) {
                        // Splits at the first '=' only, so a value like "a=b" stays whole. Pieces
                        // without any '=' are dropped.
                        val pp = p.split("=".toRegex(), 2).toTypedArray()
                        if (pp.size == 2) {
                            paramPairs[pp[0]] = StringUtil.decodeString(pp[1])
                        }
                    }

                    json = paramPairs[mSchemeKeyParams]
                    if (json != null) {
                        paramObj = JSONObject(json)
                    }
                }
            }

            // For example, authority "detail.app" gives type "detail". An authority without a dot
            // leaves the type null, and the next call returns at once.
            if (query != null && query.indexOf(".") != -1) {
                host = query.substring(0, query.indexOf("."))
            }
            openScheme(context, host, paramObj, fragment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Throws(JSONException::class)
    fun openScheme(context: Context, type: String?, paramObj: JSONObject?, fragment: Fragment?) {
        if (TextUtils.isEmpty(type)) {
            return
        }

        // An unmapped type gives null and returns quietly.
        val className = schemeMap[type]
        if (TextUtils.isEmpty(className)) {
            return
        }

        try {
            // The mapped class needs a public no-argument constructor. The listed reflection
            // failures are only printed, while a JSONException from process reaches the caller.
            val c = Class.forName(className)
            val constructor = c.getConstructor()
            val filter = constructor.newInstance() as ISchemeFilter
            filter.process(context, paramObj, fragment)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }
}

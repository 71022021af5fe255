/*
 * Backs the main screen by sending network requests and publishing their results into LiveData
 * fields that observers read. Each request method builds a parameter map from
 * PublicParams.paramsMap, wraps a CallBackImpl and passes the resulting call to makeRequest from
 * BaseViewModel. Payloads from onNext reach the matching LiveData through update. Most requests go
 * through MainModel; requestClick goes through MineModel. buildSuperLink is separate: it turns
 * text plus a list of marks into a SpannableString whose marked words open a link or scheme when
 * tapped.
 */
package com.quanedex.xiaozhuo.ui.main

import android.app.Application
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.mine.MineModel
import com.quanedex.xiaozhuo.ui.mine.bean.ClickInBean
import com.quanedex.xiaozhuo.utils.MembershipBean
import com.quanedex.xiaozhuo.utils.params.PublicParams

class MainViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Typed as nullable so that onError in requestMainTabData can publish null, letting observers
     * tell a failed load apart from a successful one.
     */
    val mainTabData by lazy { MutableLiveData<MainTabBean?>() }
    val mainTipData by lazy { MutableLiveData<MainTabBean>() }
    val configData by lazy { MutableLiveData<MainConfigBean>() }
    val membershipData by lazy { MutableLiveData<MembershipBean>() }
    private val mModel by lazy { ModelManager.getModel(MainModel::class.java) }
    /**
     * clickInData and clickData hold the same response type but are filled by different models, so
     * observers can tell requestClickIn and requestClick results apart.
     */
    val clickInData by lazy { MutableLiveData<ResponseBean<ClickInBean>>() }
    val clickData by lazy { MutableLiveData<ResponseBean<ClickInBean>>() }
    val coinTips by lazy { MutableLiveData<ResponseBean<NewUserDialogBean>>() }
    /**
     * Used only by requestClick; every other request uses mModel.
     */
    private val Model by lazy { ModelManager.getModel(MineModel::class.java) }

    /**
     * 请求 金刚区数据
     */
    fun requestMainTabData() {
        makeRequest(
            mModel.getMainTabData(
                mainTabParams(),
                object : ICallBack.CallBackImpl<MainTabBean>() {
                    override fun onNext(data: MainTabBean?) {
                        update(mainTabData, data!!)
                    }

                    override fun onError(e: String) {
                        // The base error handling runs first, then null is pushed to mainTabData
                        // so the screen can react to the failure.
                        super.onError(e)
                        update(mainTabData, null)
                    }
                })
        )
    }

    val privacyData by lazy { MutableLiveData<PrivacyData>() }

    private fun mainTabParams(): MutableMap<String, String> {
        // Returns the map from PublicParams.paramsMap with no keys added, so mainTabParams and
        // configParams yield the same parameters.
        val params = PublicParams.paramsMap
        return params
    }

    /**
     * 请求 配置数据
     */
    fun requesConfigData() {
        makeRequest(
            mModel.getConfigData(
                configParams(),
                object : ICallBack.CallBackImpl<MainConfigBean>() {
                    override fun onNext(data: MainConfigBean?) {
                        // A null payload is dropped, so configData keeps whatever value it held
                        // before.
                        if (data != null) update(configData, data)
                    }
                })
        )
    }

    private fun configParams(): MutableMap<String, String> {
        val params = PublicParams.paramsMap
        return params
    }

    //稍后提醒 / 立即处理
    fun alertReport(alertType: String, alertId: String) {
        makeRequest(
            mModel.getAlertReport(
                reportParams(alertType, alertId),
                object : ICallBack.CallBackImpl<ResponseBean<String>>() {
                    // The response is ignored; only sending the report matters to this class.
                    override fun onNext(data: ResponseBean<String>?) {
                    }
                })
        )
    }

    private fun reportParams(alertType: String, alertId: String): MutableMap<String, String> {
        val params = PublicParams.paramsMap
        // Keys are written straight into the map obtained from PublicParams.paramsMap.
        params["alert_type"] = alertType
        params["alert_id"] = alertId
        return params
    }

    fun updateLocation(positionName: String,positionAddress:String,positionLongitude:String,positionLatitude:String){
        // Coordinates and names are sent as the strings the caller passes, with no parsing or
        // range check here.
        val params = PublicParams.paramsMap
        params["position_name"] = positionName
        params["position_address"] = positionAddress
        params["position_longitude"] = positionLongitude
        params["position_latitude"] = positionLatitude
        makeRequest(
            mModel.updateLocation(
                params,
                object : ICallBack.CallBackImpl<ResponseBean<String>>() {
                    override fun onNext(data: ResponseBean<String>?) {
                    }
                })
        )
    }

   fun buildSuperLink(marks: List<Mark>, content: String, context: Context, foregroundColor: Int): SpannableString {
        val sequence: CharSequence = content
        val text = SpannableString(sequence)
        // The base color covers the whole content; the clickable spans added below repaint only
        // their own ranges through updateDrawState.
        text.setSpan(ForegroundColorSpan(context.resources.getColor(foregroundColor)), 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        for (i in marks.indices) {
            val mark_text = marks[i].mark_text
            val mark_link = marks[i].mark_link
            // Only the first occurrence of each mark_text is linked, and a mark whose text is
            // absent from content is skipped.
            val start = sequence.indexOf(mark_text)
            if (start < 0) continue
            // For content "Read Terms now" and mark_text "Terms", start is 5 and end is 10, so
            // characters 5 to 9 become clickable.
            val end = start + mark_text.length
            val span: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // mark_link is captured per iteration, so each span opens its own mark's
                    // target.
                    SchemeUtil.openWebViewOrScheme(context, mark_link, null)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Linked text is drawn in R.color.main_color without an underline, whatever
                    // base color the caller chose.
                    ds.color = context.resources.getColor(R.color.main_color)
                    ds.isUnderlineText = false // 设置超链接下划线
                }
            }
            // indexOf here gives the same value as start, since sequence has not changed.
            text.setSpan(span, sequence.indexOf(mark_text), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE) //设置超链接

        }
        return text
    }
    /**
     * 打卡签到
     */
    fun requestClickIn() {
        makeRequest(
            mModel.getClickIn(
                PublicParams.paramsMap,
                object : ICallBack.CallBackImpl<ResponseBean<ClickInBean>>() {
                    override fun onNext(data: ResponseBean<ClickInBean>?) {
                        update(clickInData, data!!)
                    }
                })
        )
    }
    /**
     * 打卡签到
     */
    fun requestClick() {
        makeRequest(
            Model.getClickIn(
                PublicParams.paramsMap,
                object : ICallBack.CallBackImpl<ResponseBean<ClickInBean>>() {
                    override fun onNext(data: ResponseBean<ClickInBean>?) {
                        update(clickData, data!!)
                    }
                })
        )
    }

    /**
     * 请求会员权益 数据
     */
    fun requesMembership() {
        makeRequest(
            mModel.getMembership(
                configParams(),
                object : ICallBack.CallBackImpl<MembershipBean>() {
                    override fun onNext(data: MembershipBean?) {
                        // A null payload leaves membershipData unchanged.
                        if (data != null) update(membershipData, data)
                    }
                })
        )
    }
    //注册领取金币tips
    fun requestCoinTips(){
        makeRequest(
            mModel.getCoinTips(
                configParams(),
                object : ICallBack.CallBackImpl<ResponseBean<NewUserDialogBean>>() {
                    override fun onNext(data: ResponseBean<NewUserDialogBean>?) {
                        // Only a non-null response reaches coinTips; a null one leaves the
                        // previous tips in place.
                        if (data != null) update(coinTips, data)
                    }
                })
        )
    }
}

/*
 * Wraps the profile screen's network calls. Each request method takes a parameter map built by the
 * caller and calls the matching MineProfileApi endpoint on the inherited mService. It then passes
 * that call and the caller's callback to the inherited request and returns the resulting
 * ResourceSubscriber, which the caller can dispose. The model keeps no state of its own beyond the
 * service it gets through getService.
 */
package com.quanedex.xiaozhuo.ui.mine.mineprofile

import com.quanedex.framework.base.BaseModelImpl
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.ui.inspiration.inspirationlist.InspirationFeedData
import com.quanedex.xiaozhuo.ui.mine.bean.MineOrangeBean
import com.quanedex.xiaozhuo.utils.share.ShareData

import io.reactivex.subscribers.ResourceSubscriber

class MineProfileModel : BaseModelImpl<MineProfileApi>() {

    /**
     * Gives the base model the interface class it uses for mService.
     */
    override fun getService(): Class<MineProfileApi> = MineProfileApi::class.java

    /**
     * Feed results are typed as InspirationFeedData, the same type the inspiration list uses.
     */
    fun getFeed(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<InspirationFeedData>>): ResourceSubscriber<ResponseBean<InspirationFeedData>> {
        return request(mService.getInsFeed(params), callBack)
    }

    fun getHomepage(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<MineProfileData>>): ResourceSubscriber<ResponseBean<MineProfileData>> {
        return request(mService.getHomePage(params), callBack)

    }

    fun getCollectCoin(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<CoinListData>>): ResourceSubscriber<ResponseBean<CoinListData>> {
        return request(mService.getCollectCoin(params), callBack)
    }

    /**
     * isMe picks the endpoint: true calls collectMyCoin and false calls collectOtherCoin. The
     * params map and the callback go unchanged to whichever endpoint is chosen.
     */
    fun collectCoin(params: MutableMap<String, String>,isMe:Boolean,callBack: ICallBack.CallBackImpl<ResponseBean<CollectResultData>>): ResourceSubscriber<ResponseBean<CollectResultData>> {
        return  if(isMe) {
           request(mService.collectMyCoin(params), callBack)
        }else{
            request(mService.collectOtherCoin(params), callBack)
        }
    }

    fun getMineOrange(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<MineOrangeBean>>): ResourceSubscriber<ResponseBean<MineOrangeBean>> {
        return request(mService.getMineOrange(params), callBack)
    }

    fun getShareCoin(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<ShareData>>): ResourceSubscriber<ResponseBean<ShareData>> {
        return request(mService.getShareCoin(params), callBack)
    }
    /**
     * Uses the same CollectResultData response type as collectCoin.
     */
    fun getCoinDialog(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<CollectResultData>>): ResourceSubscriber<ResponseBean<CollectResultData>> {
        return request(mService.getCoinDialog(params), callBack)
    }
    /**
     * The response data is typed Any, so the callback receives no specific model.
     */
    fun requestBlock(params: MutableMap<String, String>,callBack: ICallBack.CallBackImpl<ResponseBean<Any>>): ResourceSubscriber<ResponseBean<Any>> {
        return request(mService.requestBlock(params), callBack)
    }
}

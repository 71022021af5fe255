/*
 * Loads one drink order by orderId and publishes it through mOrderDetail. It also runs the cancel,
 * confirm-receipt, delete and coin-collect actions. Every order request builds a fresh
 * PublicParams map and copies orderId into it under order_id, so orderId must be set before any
 * call. Cancel and confirm reload the detail, delete sets mFinishFlag, and all three post a
 * DrinkOrderStatusEvent on the default EventBus. Load state goes to mFinishLoad and failed, and
 * server messages go to mToastString; these fields and update come from BaseViewModel.
 */
package com.quanedex.xiaozhuo.ui.order.drinkorderdetail

import android.app.Application
import android.media.MediaPlayer

import androidx.lifecycle.MutableLiveData

import com.quanedex.framework.base.BaseViewModel
import com.quanedex.framework.data.model.ICallBack
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.mine.mineprofile.CollectResultData
import com.quanedex.xiaozhuo.ui.mine.mineprofile.MineProfileModel
import com.quanedex.xiaozhuo.ui.order.DrinkOrderStatusEvent
import com.quanedex.xiaozhuo.utils.params.PublicParams

import org.greenrobot.eventbus.EventBus

class DrinkOrderDetailViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Created on first use from ModelManager, so no model is fetched until a request is made.
     */
    private val mOrderDetailModel:DrinkOrderDetailModel by lazy { ModelManager.getModel(DrinkOrderDetailModel::class.java) }
    val mOrderDetail: MutableLiveData<DrinkOrderDetailData> by lazy { MutableLiveData<DrinkOrderDetailData>() }


    /**
     * Read at call time by every order request.
     */
    var orderId :String = ""

    fun getOrderDetail(){
        val path=PublicParams.getParamsMap()
        path["order_id"]= orderId

        mOrderDetailModel.getOrderDetail(path,
            object : ICallBack.CallBackImpl<ResponseBean<DrinkOrderDetailData>>() {
                override fun onNext(data: ResponseBean<DrinkOrderDetailData>?) {
                    data?.let {
                        // Only a zero error_code with non-null data replaces the detail and clears
                        // failed. A non-zero code, for example 1, leaves mOrderDetail and failed
                        // as they were but still ends loading.
                        if(it.error_code==0 && it.data!=null){
                            update(mOrderDetail, it.data!!)
                            update(failed, false)
                        }
                    }
                    // Runs even when the response is null, so the loading state always ends once a
                    // response arrives.
                    update(mFinishLoad, true)
                }

                // A transport error ends loading and marks failed, leaving the last loaded detail
                // in place.
                override fun onError(e: String) {
                    super.onError(e)
                    update(mFinishLoad, true)
                    update(failed, true)
                }
            })
    }


    fun cancelOrder(){
        val path=PublicParams.getParamsMap()
        path["order_id"]= orderId

        mOrderDetailModel.cancelOrder(path,
            object : ICallBack.CallBackImpl<ResponseBean<Boolean>>() {
                override fun onNext(data: ResponseBean<Boolean>?) {
                    // The message is shown for any error_code. The reload and the status event
                    // also run whatever the code is, so the screen shows the server's current
                    // state afterwards.
                    data?.let {
                        update(mToastString,it.message)
                        getOrderDetail()
                        EventBus.getDefault().post(DrinkOrderStatusEvent())
                    }
                }
            })
    }

    fun confirmReceive(){
        val path=PublicParams.getParamsMap()
        path["order_id"]= orderId

        mOrderDetailModel.confirmReceive(path,
            object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
                override fun onNext(data: ResponseBean<Int>?) {
                    // Same handling as cancelOrder; the Int payload is not read.
                    data?.let {
                        update(mToastString,it.message)
                        getOrderDetail()
                        EventBus.getDefault().post(DrinkOrderStatusEvent())
                    }
                }
            })
    }

    fun deleteOrder(){
        val path=PublicParams.getParamsMap()
        path["order_id"]= orderId

        mOrderDetailModel.deleteOrder(path,
            object : ICallBack.CallBackImpl<ResponseBean<Int>>() {
                override fun onNext(data: ResponseBean<Int>?) {
                    data?.let {
                        update(mToastString,it.message)
                        // Sets mFinishFlag instead of reloading the detail, and does so for any
                        // error_code.
                        update(mFinishFlag,true)
                        EventBus.getDefault().post(DrinkOrderStatusEvent())
                    }
                }
            })
    }


    /**
     * Sends the coin id as coin_id; unlike the order actions, this one does not use orderId.
     */
    fun collectCoin(orangeId:String){
        // The dialog stays up until a response arrives. It is hidden for any error_code and on
        // a transport error.
        update(mShowLoadingDialog, true)

        // The returned disposable is passed to makeRequest, which the order actions do not do.
        val disposable=ModelManager.getModel(MineProfileModel::class.java).collectCoin(PublicParams.getParamsMap().apply {
            this["coin_id"]=orangeId
            },
            true,object : ICallBack.CallBackImpl<ResponseBean<CollectResultData>>() {
                override fun onNext(data: ResponseBean<CollectResultData>?) {
                    data?.let {
                        // An error_code of 0 picks success_collect.wav. Any other code, such as 2,
                        // shows the server message and picks failed_collect.mp3.
                        val wavFile:String
                        if (it.error_code == 0) {
                            wavFile="success_collect.wav"
                        } else {
                            update(mToastString,it.message)
                            wavFile="failed_collect.mp3"
                        }
                        update(mShowLoadingDialog, false)

                        if(wavFile.isEmpty()){
                            return
                        }
                        // play the result sound from the app assets
                        val appContext= XiaoZhuoApplication.getInstance()!!
                        // openFd returns a descriptor with an offset and a length into the package
                        // file, so all three are passed to setDataSource.
                        val fd = appContext.assets.openFd(wavFile)
                        val player = MediaPlayer()
                        player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                        fd.close()
                        // The player frees itself only when playback finishes. prepare blocks
                        // until it is ready, so start can follow right away.
                        player.setOnCompletionListener { mp -> mp.release() }
                        player.prepare()
                        player.start()
                    }

                }

                // After a transport error the dialog is hidden and no sound is played.
                override fun onError(e: String) {
                    super.onError(e)
                    update(mShowLoadingDialog, false)
                }
            })
        makeRequest(disposable)
    }
}

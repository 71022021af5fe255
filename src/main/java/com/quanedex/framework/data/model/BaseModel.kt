/*
 * Base for models kept as one instance per class, each owning a Retrofit service proxy. The
 * constructor registers the instance with ModelManager and then builds the service through
 * construct(). request() runs a Flowable through a caller-supplied result check and converter, and
 * delivers the outcome to an optional callback on the main thread.
 */
package com.quanedex.framework.data.model

import android.util.Log
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.base.IActivityManager
import com.quanedex.framework.data.net.netclient.NetClient
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.ResourceSubscriber

// S : Any 可判断是否非空
abstract class BaseModel<S : Any>  {
    protected lateinit var mService: S
    protected abstract fun getService(): Class<S>

    protected constructor() {
        val modelName = javaClass.name
        // Checked before locking and again inside the lock, so two threads constructing the same
        // class cannot both register it; any later construction of that class throws.
        if (ModelManager.contains(modelName))
            throw RuntimeException("already exists")

        synchronized(BaseModel::class.java) {
            if (ModelManager.contains(modelName))
                throw RuntimeException("already exists")
            // Registration happens before construct(), so ModelManager can hold the instance
            // before mService is set.
            ModelManager.register(modelName, this)
        }
        // getService() is called here, before subclass fields are initialised, so subclasses must
        // not answer it from a stored property.
        construct()
    }

    /**
     * Open so a subclass can build mService another way; it runs inside the base constructor.
     */
    protected open fun construct() {
        mService = NetClient.getInstance().getRetrofitClient().create(getService())
    }

    /**
     * @param request     要执行的请求
     * @param dataGetter 进行http请求结果判断，返回数据真实类信息，或者运行错误
     * @param dataConvert 将http请求返回值转换成Android项目中使用的数据对象
     * @param callBack    回调给Conroller(View)的数据结果对象
     */
    protected fun <P, D, R> request(
        request: Flowable<P>,
        dataGetter: FlowableTransformer<P, D>,
        dataConvert: io.reactivex.functions.Function<D, R>,
        callBack: ICallBack<R>?
    )
            : ResourceSubscriber<R> {
        // dataGetter and dataConvert run on the IO thread because they come before observeOn; only
        // the subscriber callbacks run on the main thread.
        return request
            .subscribeOn(Schedulers.io())
            .compose(dataGetter)
            .map(dataConvert)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : ResourceSubscriber<R>() {
                override fun onNext(r: R) {
                    callBack?.onNext(r)
                }

                override fun onError(t: Throwable) {
                    Log.d("===========error", t.message ?: "_")
                    t.printStackTrace()
                    callBack?.onError(t.toString())
                    // The loading dialog and toast are handled only when the application's current
                    // activity is a BaseActivity; the callback is told about the error either way.
                    if (( (NetClient.xiaozhuoApplication as IActivityManager).currentActivity is BaseActivity)) {
                        ((NetClient.xiaozhuoApplication as IActivityManager).currentActivity as BaseActivity).dismissLoadingDialog()
                        ((NetClient.xiaozhuoApplication as IActivityManager).currentActivity as BaseActivity).showToast("网络连接出错，请检查网络")
                    }
                }

                override fun onComplete() {

                }
            })
    }
}

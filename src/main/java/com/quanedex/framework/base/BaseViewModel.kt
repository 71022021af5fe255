/*
 * Base ViewModel that doubles as a lifecycle observer. It gives the UI LiveData signals for
 * failure, loading, toasts and navigation, and keeps every subscriber passed to makeRequest in one
 * container that is cleared when the observed owner reaches ON_DESTROY. The page name, ctx and spm
 * set through the setters are read on each ON_RESUME to send a "show" analytics event. The
 * callbacks only run once the instance is added as an observer to a lifecycle.
 */
package com.quanedex.framework.base

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.quanedex.framework.bi.BIUtil

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.ResourceSubscriber

/**
 * 公共的Viewmodel，左右界面都应继承
 */
abstract class BaseViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {
    /**
     * 存放订阅的容器
     */
    private var mCompositeDisposable: CompositeDisposable? = null

    /**
     * 是否需要埋点show统计
     */
    private var isNeedActionShow = true

    /**
     * 当前页面的埋点名称
     */
    protected var mBIPageName = ""

    /**
     * ctx属性
     */
    private var mCtx: String? = null

    /**
     * spm属性
     */
    private var mSpm: String? = null

    /**
     * 请求加载失败的通知
     */
    val failed by lazy { MutableLiveData<Boolean>() }

    /**
     * 关闭加载框通知
     */
    val mFinishLoad by lazy { MutableLiveData<Boolean>() }

    /**
     * 关闭下拉加载
     */
    val mCloseLoadMore by lazy { MutableLiveData<Boolean>() }

    /**
     * 关闭下拉加载刷新
     */
    val mCloseLoadMoreRefresh by lazy { MutableLiveData<Boolean>() }

    /**
     * 是否可开始预览加载框
     */
    val mCanPreviewLoad by lazy { MutableLiveData<Boolean>() }

    /**
     * 显示数据为空提示信息
     */
    val mDataNull by lazy { MutableLiveData<Boolean>() }

    /**
     * 请求加载完成类型的通知
     */
    protected val mFinishFlag by lazy { MutableLiveData<Boolean>() }

    /**
     * 展示加载框的通知
     */
    val mShowLoadingDialog by lazy { MutableLiveData<Boolean>() }

    /**
     * 跳转到某个界面
     */
    protected val mJumpClass by lazy { MutableLiveData<Class<*>>() }

    /**
     * toast消息
     */
    val mToastString by lazy { MutableLiveData<String>() }
    /**
     * These getters let outside code reach mFinishFlag and mJumpClass, which are protected; the
     * other two return fields that are already public.
     */
    val finishFlag: MutableLiveData<Boolean>
        get() = mFinishFlag
    val showLoadingFlag: MutableLiveData<Boolean>
        get() = mShowLoadingDialog
    val toastString: MutableLiveData<String>
        get() = mToastString
    val jumpClass: MutableLiveData<Class<*>>
        get() = mJumpClass

    /**
     * 同步更新LiveData数据
     */
    fun <T> update(mutableLiveData: MutableLiveData<T>, data: T) {
        // LiveData.setValue must be called on the main thread and dispatches to active observers
        // at once.
        mutableLiveData.value = data
    }

    /**
     * 异步更新LiveData数据
     */
    protected fun <T> updateAsync(mutableLiveData: MutableLiveData<T>, data: T) {
        // postValue can be called from any thread; if several posts arrive before the main thread
        // runs, observers see only the last value.
        mutableLiveData.postValue(data)
    }

    /**
     * 添加订阅
     */
    fun <T> makeRequest(resourceSubscriber: ResourceSubscriber<T>) {
        // The container is created on the first request, so onDestroy must allow it to still be
        // null.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = CompositeDisposable()
        }
        mCompositeDisposable!!.add(resourceSubscriber)
    }

    /**
     * 设置当前页面埋点的上报pageName
     */
    fun setPageName(page: String) {
        mBIPageName = page
    }

    /**
     * 设置当前页面埋点的上报ctx
     */
    fun setCtx(ctx: String) {
        mCtx = ctx
    }

    /**
     * 设置当前页面埋点的上报spm
     */
    fun setSpm(spm: String) {
        mSpm = spm
    }

    /**
     * 关闭show方法统计
     */
    fun closeActionShow() {
        isNeedActionShow = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected open fun onCreate(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected open fun onResume(owner: LifecycleOwner) {
        if (owner is BaseActivity) {
            // The application is cast to IActivityManager, so an application that does not
            // implement it throws ClassCastException here.
            BIUtil.setMap(
                    (owner.application as IActivityManager).publicParams)
            if (TextUtils.isEmpty(mBIPageName)) {
                // Falls back to the class name when no page name was set; for example,
                // HomeViewModel becomes HomeActivity.
                mBIPageName = this.javaClass.simpleName.replace("ViewModel", "Activity")
            }
        } else if (owner is BaseFragment) {
            // This throws if the fragment is no longer attached to an activity.
            BIUtil.setMap((owner.activity!!.application as IActivityManager).publicParams)
            if (TextUtils.isEmpty(mBIPageName)) {
                mBIPageName = this.javaClass.simpleName.replace("ViewModel", "Fragment")
            }
        }
        if (isNeedActionShow) {
            // A spm recorded by the last click overrides mSpm. It is then reset to empty so only
            // this one show event uses it.
            if (!TextUtils.isEmpty(BIUtil.getLastClickSpm())) {
                mSpm = BIUtil.getLastClickSpm()
                BIUtil.setLastClickSpm("")
            }
            (BIUtil()).setAction("show").setPage(mBIPageName).setSpm(mSpm).setCtx(mCtx).execute()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected open fun onStart(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected open fun onPause(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected open fun onStop(owner: LifecycleOwner) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected open fun onDestroy(owner: LifecycleOwner) {
        if (mCompositeDisposable != null) {
            // clear() disposes the held subscribers but keeps the container usable, so later
            // makeRequest calls still add to it.
            mCompositeDisposable!!.clear()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    protected open fun onAny(owner: LifecycleOwner) {
    }
}

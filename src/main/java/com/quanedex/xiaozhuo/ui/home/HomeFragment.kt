/*
 * Loads the home screen by asking HomeViewModel for three kinds of data when the page starts, then
 * reacts to each LiveData result. Menu data sets up a horizontal list and closes the loading
 * dialog. Account data schedules an avatar animation. Notice data shows or hides the notice views.
 * The fragment is registered on the default EventBus from initPage until onDestroy, so a
 * LoginStatusBean event re-requests the home data, and becoming visible again re-requests any
 * result still lacking data.
 */
package com.quanedex.xiaozhuo.ui.home

import android.Manifest
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.login.bean.LoginStatusBean
import kotlinx.android.synthetic.main.home_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeFragment : BaseFragment() {
    override fun getViewPage(): Int = R.layout.home_fragment
    /**
     * Assigned in the scan click handler just before requestPermissions, holding the action that
     * opens the QR code screen.
     */
    override var fpermissionCallBack: FPermissionCallBack? = null
    /**
     * Kept as a field so a newer account result or onDestroyView can cancel a pending timer.
     */
    var mCountDownTimer: CountDownTimer? = null
    /**
     * Assigned in initPage; getLifecycleObserver, onEvent and onHiddenChanged throw
     * UninitializedPropertyAccessException if they run before it.
     */
    private lateinit var mViewModel: HomeViewModel
    /**
     * onHiddenChanged treats a null bean or null data here as not loaded and requests it again.
     */
    private var homeData: HomeBean? = null
    var homeAccountData: HomeAccountBean? = null
    private var homeMenuAdapter: HomeMenuAdapter? = null
    private var homeRollNoticeData: HomeRollNoticeBean? = null


    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        EventBus.getDefault().register(this)
        // Scoped to this fragment; activity!! requires initPage to run while the fragment is
        // attached.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(HomeViewModel::class.java)
        //首页数据请求
        showLoadingDialog()
        mViewModel.requestHomeData()
        mViewModel.requestRollNoticeData()
        // onHiddenChanged repeats this call with the same (1, 50) arguments.
        mViewModel.requestAccountData(1, 50)
        mViewModel.homeData.observe(this, object : Observer<HomeBean> {
            override fun onChanged(bean: HomeBean) {
                // Only a result with data is cached, but the dialog is dismissed either way, so an
                // empty response still clears it.
                if (bean.data != null) {
                    homeData = bean
                    view!!.rv_home_menu.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    view!!.rv_home_menu.adapter = homeMenuAdapter

                }
                dismissLoadingDialog()
            }
        })
        mViewModel.homeAccountData.observe(this, object : Observer<HomeAccountBean> {
            override fun onChanged(bean: HomeAccountBean) {
                // Starts the avatar animation two seconds after the account data arrives
                mCountDownTimer?.cancel()
                mCountDownTimer = object : CountDownTimer(2000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        // Checked when the timer finishes, because the fragment may have detached
                        // during the wait. A result without a list is never cached, so
                        // onHiddenChanged keeps retrying it.
                        if (bean.data?.list != null && activity != null) {
                            homeAccountData = bean
                            AvatarAnim().start(bean.data?.list as List<HomeAccountItem>, view!!.fl_avatar, activity)
                        }
                    }
                }
                mCountDownTimer?.start()

            }
        })
        mViewModel.homeRollNoticeData.observe(this, object : Observer<HomeRollNoticeBean> {
            override fun onChanged(bean: HomeRollNoticeBean) {
                // Both notice views show only for error_code 0 with a non-empty list. Any other
                // result hides both; for example, error_code 0 with an empty list gives GONE.
                if (bean.data != null && bean.error_code == 0 && bean.data.size > 0) {
                    homeRollNoticeData = bean
                    view!!.fl_notice.apply {
                        visibility = View.VISIBLE
                    }
                    view!!.img_notice.apply {
                        visibility = View.VISIBLE
                    }
                } else {
                    view!!.fl_notice.apply {
                        visibility = View.GONE
                    }
                    view!!.img_notice.apply {
                        visibility = View.GONE
                    }
                }
            }
        })
        view!!.img_home_scan.clickDelay {
            // A logged-in account goes through the permission flow, and any other account is sent
            // to phone login.
            if (XiaoZhuoApplication.account?.isLogin!!) {
                fpermissionCallBack = object : FPermissionCallBack {
                    override fun callBack() {
                        QRCodeActivity.q(activity) {}
                    }
                }
                // Both permissions are queued, and the callback is set, before requestPermissions
                // runs.
                setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "请到设置中开启" + XiaoZhuoApplication.app_name + "存储权限")
                setPermissions(Manifest.permission.CAMERA, "请到设置中开启" + XiaoZhuoApplication.app_name + "相机权限")
                requestPermissions()
            } else {
                startActivity(Intent(activity, PhoneLoginActivity::class.java))
            }
        }


    }

    /**
     * Runs for each posted LoginStatusBean while registered; only the home data is requested
     * again, not the notices or account data.
     */
    @Subscribe
    fun onEvent(event: LoginStatusBean) {
        mViewModel.requestHomeData()
    }

    override fun onDestroyView() {
        // Stops onFinish from reaching view!! after the view is destroyed.
        mCountDownTimer?.cancel()
        mCountDownTimer = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initPage.
        EventBus.getDefault().unregister(this)

    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs only when the fragment becomes visible, and skips any result that already holds
        // data.
        if (!hidden) {
            if (homeData?.data == null) {
                mViewModel.requestHomeData()
            }
            if (homeRollNoticeData?.data == null) {
                mViewModel.requestRollNoticeData()
            }
            if (homeAccountData?.data == null) {
                mViewModel.requestAccountData(1, 50)
            }
        }
    }


}

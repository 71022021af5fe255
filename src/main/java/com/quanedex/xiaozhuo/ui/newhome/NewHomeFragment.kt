/*
 * Drives the home screen: it binds a view model's LiveData to the header texts, the scan and
 * search icons and one banner image, and requests home data on first show, on pull-to-refresh and
 * from the reload button. initPage creates mViewModel, so it must run before getLifecycleObserver
 * reads it. Values from homeData and mFinishLoad both close the loading dialog and end the refresh
 * animation, while failed shows or hides the error panel. Scanning asks for camera permission
 * through a callback that opens the QR scanner and shows its result in a GIF dialog the user
 * cannot cancel. Full-screen status bar flags are set on creation and again each time the fragment
 * is unhidden.
 */
package com.quanedex.xiaozhuo.ui.newhome

import android.Manifest
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.qrcode.QRCodeActivity
import com.quanedex.xiaozhuo.ui.dialog.GifImageDialog
import com.quanedex.xiaozhuo.ui.home.HomeViewModel
import com.quanedex.xiaozhuo.ui.home.ImageInfo
import com.quanedex.xiaozhuo.ui.search.SearchActivity

class NewHomeFragment :BaseFragment(){
    private lateinit var mViewModel: HomeViewModel
    private var bannerAdapter: NewhomeBannerAdapter?=null
    /**
     * Only setBannerAdapter sets this; once it is true, the failure panel stays hidden even when
     * failed emits true.
     */
    private var isShow: Boolean = false
    /**
     * Reassigned on every scan result, so it holds the latest dialog; reading it before the first
     * scan throws.
     */
    lateinit var gifImageDialog: GifImageDialog
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Reads the lateinit mViewModel, so it throws if called before initPage has assigned it.
     */
    override fun getLifecycleObserver(): LifecycleObserver {
        return mViewModel
    }

    override fun getViewPage(): Int {
        return R.layout.newhome_fragment
    }
    override fun initPage() {
        // The AndroidViewModelFactory passes the Application to HomeViewModel, and using this
        // fragment as owner ties the instance to the fragment's lifetime.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)
        ).get(HomeViewModel::class.java)
        // Light status bar icons are only available from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }else{
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        requireView().findViewById<ImageView>(R.id.img_newhome_scan).clickDelay {
            // The callback is stored before the request starts, so the base class has it ready to
            // run once the camera permission outcome is known.
            fpermissionCallBack = object :BaseFragment.FPermissionCallBack{
                override fun callBack() {
                    QRCodeActivity.q(activity, QRCodeActivity.QRResultListener { data -> run {
                        // The scanned result string is used directly as the dialog's image URL.
                        gifImageDialog = GifImageDialog.Builder(context!!).imgUrl(data).build()
                        gifImageDialog.setCancelable(false)
                        gifImageDialog.show()

                    } })
                }
            }
           // The prompt asks the user to turn on the app's camera permission in settings.
           setPermissions(Manifest.permission.CAMERA,"请到设置中开启${XiaoZhuoApplication.app_name}相机权限")
            requestPermissions()
        }
        // Every emission rewrites the whole header; a null field sets an empty text.
        mViewModel.homeData.observe(this, Observer {
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_newhome).finishRefresh()
            requireView().findViewById<TextView>(R.id.tv_newhome_day).text = it.data?.day_text
            requireView().findViewById<TextView>(R.id.tv_newhome_area_weather).text = it.data?.area_weather_text
            requireView().findViewById<TextView>(R.id.tv_newhome_week).text = it.data?.week_text
            ImageUtil.showImageView(context!!,requireView().findViewById<ImageView>(R.id.img_newhome_scan),it.data?.scan_qrcode_icon?.image_url)
            if (it.data?.search_icon!=null){
                ImageUtil.showImageView(context!!,requireView().findViewById<ImageView>(R.id.img_newhome_search),it.data?.search_icon?.image_url)
                requireView().findViewById<ImageView>(R.id.img_newhome_search).visibility= View.VISIBLE
                // The listener captures this emission, so the placeholder sent under the "search"
                // extra comes from the data that installed it; a later emission installs a new
                // listener.
                requireView().findViewById<ImageView>(R.id.img_newhome_search).clickDelay {
                    val search = it?.data?.search_placeholder
                    val intent  = Intent(activity, SearchActivity::class.java)
                    intent.putExtra("search",search)
                    startActivity(intent)
                }
            }else{
                requireView().findViewById<ImageView>(R.id.img_newhome_search).visibility= View.GONE
            }
            // Only the first card is shown; a missing or empty list gives null, so the loader gets
            // a null URL and no size or click handler is set.
            val card = it.data?.card_list?.firstOrNull()
            ImageUtil.showImageView(context!!,requireView().findViewById<ImageView>(R.id.img_newhome_banner),card?.image_url)
            if (card != null) {
                // Card dimensions are treated as dp and converted to pixels before being written
                // to the layout params.
                card.width?.let { w -> requireView().findViewById<ImageView>(R.id.img_newhome_banner).layoutParams.width= DensityUtil.dip2px(context!!,w) }
                card.height?.let { h -> requireView().findViewById<ImageView>(R.id.img_newhome_banner).layoutParams.height=DensityUtil.dip2px(context!!,h) }
                requireView().findViewById<ImageView>(R.id.img_newhome_banner).clickDelay {
                    card.link?.let { link -> SchemeUtil.openWebViewOrScheme(context!!, link) }
                }
            }
        })
        mViewModel.failed.observe(this, Observer {
            // Example: failed=true with isShow=false shows the panel; failed=false, or
            // isShow=true, hides it.
            if (!it || isShow) {
                requireView().findViewById<LinearLayout>(R.id.ll_newhome_failed).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_newhome_failed).visibility = View.VISIBLE
            }
        })
        // Also stops the dialog and spinner on this signal, so they end even when no new homeData
        // value arrives.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            requireView().findViewById<SmartRefreshLayout>(R.id.sl_newhome).finishRefresh()
        })
        requireView().findViewById<TextView>(R.id.tv_newhome_reload).clickDelay {
            // Only the reload button shows the loading dialog; pull-to-refresh relies on the
            // refresh header instead.
            showLoadingDialog()
            mViewModel.requestHomeData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_newhome).setOnRefreshListener { refreshLayout: RefreshLayout ->
            mViewModel.requestHomeData()
        }
        // Initial fetch, made without a loading dialog.
        mViewModel.requestHomeData()
        // Load-more is disabled, so only pulling down triggers requests.
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_newhome).setEnableLoadMore(false)
    }

    /**
     * Builds a new adapter each call, shows the cards in a horizontal list and sets isShow, which
     * from then on keeps the failure panel hidden.
     */
    private fun setBannerAdapter(cardList: List<ImageInfo>) {
        bannerAdapter = NewhomeBannerAdapter(context!!)
        bannerAdapter?.setData(cardList)
        requireView().findViewById<RecyclerView>(R.id.rv_newhome_banner).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_newhome_banner).adapter = bannerAdapter
        isShow=true
    }
    /**
     * The flags live on the activity window, so they are reapplied whenever this fragment becomes
     * visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }else{
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }
}

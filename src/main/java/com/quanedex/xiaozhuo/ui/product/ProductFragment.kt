/*
 * Shows a product page with a title, a subtitle, an optional clickable banner and a two-column
 * product grid, all filled from the ViewModel's productData. initPage gets the ViewModel, starts
 * the first request and registers observers for toasts, data, failure and load completion.
 * Pull-to-refresh and the reload button repeat the same request. The isShow flag is shared between
 * setAdapter and the failure observer, so the failure layout is hidden once a list has been shown.
 */
package com.quanedex.xiaozhuo.ui.product

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

class ProductFragment : BaseFragment() {
    private lateinit var mViewModel: ProductViewModel
    private var adapter: ProductAdapter? = null
    private var isShow: Boolean = false

    override fun initPage() {
        // The ViewModel is scoped to this fragment and built with the application factory; it must
        // be assigned here before getLifecycleObserver reads the lateinit field, or Kotlin throws
        // UninitializedPropertyAccessException.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(ProductViewModel::class.java)
        mViewModel.requestProductData()

        // API 23 and later also get dark status bar icons, while older versions only lay content
        // out behind the status bar.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        mViewModel.toastString.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                ToastUtil.show(activity!!, t)
            }
        })

        mViewModel.productData.observe(this, object : Observer<ResponseBean<ProductBean>> {
            override fun onChanged(t: ResponseBean<ProductBean>) {
                requireView().findViewById<TextView>(R.id.tv_product_content).text = t.data?.subtitle
                requireView().findViewById<TextView>(R.id.tv_product_title).text = t.data?.title
                val bannerInfo = t.data?.banner?.image
                // The banner appears only when an image entry with a non-empty URL exists; its
                // width and height are given in dp and converted to pixels before the view is
                // shown.
                if (bannerInfo != null && !TextUtils.isEmpty(bannerInfo.image_url)) {
                    ImageUtil.showImageView(activity!!, requireView().findViewById<ImageView>(R.id.product_banner_img), bannerInfo.image_url)
                    requireView().findViewById<ImageView>(R.id.product_banner_img).layoutParams.width = DensityUtil.dip2px(activity!!, bannerInfo.image_width!!)
                    requireView().findViewById<ImageView>(R.id.product_banner_img).layoutParams.height = DensityUtil.dip2px(activity!!, bannerInfo.image_height!!)
                    requireView().findViewById<ImageView>(R.id.product_banner_img).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.product_banner_img).visibility = View.GONE
                }

                val data = t.data
                // Clearing the listener when there is no link URL stops a banner tap from opening
                // a link left over from an earlier response.
                if (!TextUtils.isEmpty(t.data?.banner?.url)) {
                    requireView().findViewById<ImageView>(R.id.product_banner_img).clickDelay {
                        SchemeUtil.openWebViewOrScheme(activity!!, data?.banner?.url!!, null)
                    }

                } else {
                    requireView().findViewById<ImageView>(R.id.product_banner_img).setOnClickListener(null)
                }
                setAdapter(t.data?.product_list)
            }
        })

        mViewModel.failed.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                // The failure layout appears only before any product list has been shown; once
                // setAdapter has run, isShow stays true, so later failures leave the existing list
                // visible.
                if (t && !isShow) {
                    requireView().findViewById<LinearLayout>(R.id.ll_product_failed).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_product_failed).visibility = View.GONE
                }
            }
        })

        mViewModel.mFinishLoad.observe(this, object : Observer<Boolean> {
            // Runs on every value, true, false or null, and always dismisses the loading dialog
            // and ends both the refresh and load-more animations.
            override fun onChanged(t: Boolean?) {
                dismissLoadingDialog()
                requireView().findViewById<SmartRefreshLayout>(R.id.sl_product).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.sl_product).finishRefresh()
            }
        })

        // Load-more is turned off, so pull-to-refresh is the only gesture, and it reruns the full
        // request.
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_product).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.sl_product).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                mViewModel.requestProductData()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_product_reload).clickDelay {
            mViewModel.requestProductData()
        }
    }

    fun setAdapter(productList: List<Product>?) {
        // The first call creates the adapter and a two-column grid; later calls reuse it, replace
        // the list and redraw every item.
        if (adapter == null) {
            adapter = ProductAdapter(activity!!)
            adapter?.setData(productList)
            requireView().findViewById<RecyclerView>(R.id.rv_product).layoutManager = GridLayoutManager(context, 2)
            requireView().findViewById<RecyclerView>(R.id.rv_product).adapter = adapter
        } else {
            adapter?.setData(productList)
            adapter?.notifyDataSetChanged()
        }
        // Marks that content has been shown, which keeps the failure layout hidden from then on.
        isShow = true
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reapplies the status bar flags from initPage each time the fragment becomes visible
        // again.
        if(!hidden){
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
    }

    override fun getViewPage(): Int {
        return R.layout.product_fragment
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }
}

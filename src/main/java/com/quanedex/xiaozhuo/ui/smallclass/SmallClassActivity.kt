package com.quanedex.xiaozhuo.ui.smallclass

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.adapter.SmallBannerAdapter
import com.quanedex.xiaozhuo.ui.smallclass.adapter.SmallClassAdapter

import kotlinx.android.synthetic.main.activity_small_class.*

/**
 * The small class list: a banner row of classes and the class series below it, filled by
 * InitPageObserver from one response. The "title" extra is the toolbar title.
 */
class SmallClassActivity : BaseActivity() {

    private lateinit var mViewModel: SmallClassViewModel
    private var smallClassAdapter: SmallClassAdapter? = null
    private var smallBannerAdapter: SmallBannerAdapter? = null

    /**
     * Share icon in the toolbar, hidden until a response carries a share link.
     */
    lateinit var shareView: ImageView

    override fun getViewPage(): Int {
        return R.layout.activity_small_class
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        isFullScreen = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = resources.getColor(R.color.white)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = intent.getStringExtra("title") ?: ""

        shareView = ImageView(this)
        shareView.setImageResource(R.drawable.icon_share)
        shareView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22))
        shareView.visibility = View.GONE
        ll_common_toolbar_function_container.addView(shareView)

        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            SmallClassViewModel::class.java
        )
        mViewModel.classData.observe(this, InitPageObserver<ClassListBean>(this))
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_small_class.finishRefresh()
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        sl_small_class.setEnableLoadMore(false)
        sl_small_class.setOnRefreshListener {
            mViewModel.requestSmallClassData()
        }
        showLoadingDialog()
        mViewModel.requestSmallClassData()
    }

    fun setAdapter(list: List<ClassSeries>?) {
        if (smallClassAdapter == null) {
            smallClassAdapter = SmallClassAdapter(this)
            smallClassAdapter!!.setData(list)
            rv_small_class.layoutManager = LinearLayoutManager(this)
            rv_small_class.adapter = smallClassAdapter
        } else {
            smallClassAdapter!!.setData(list)
            smallClassAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * offset is the position of the class the banner row starts at.
     */
    fun setBannerAdapter(list: List<Class>?, offset: Int) {
        if (smallBannerAdapter == null) {
            smallBannerAdapter = SmallBannerAdapter(this)
            smallBannerAdapter!!.setData(list)
            rv_small_class_banner.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv_small_class_banner.adapter = smallBannerAdapter
        } else {
            smallBannerAdapter!!.setData(list)
            smallBannerAdapter!!.notifyDataSetChanged()
        }
        (rv_small_class_banner.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(offset, 0)
    }
}

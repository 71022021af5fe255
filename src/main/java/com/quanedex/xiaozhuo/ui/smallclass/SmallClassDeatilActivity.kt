/*
 * Shows the detail page of one small-class phase, chosen by the phaseId extra that open() passes
 * in. initPage reads the extras, sets up the toolbar and gets SmallClassViewModel. It subscribes
 * to the view model's LiveData before calling getSmallClassDetailData, so every reply reaches an
 * observer. Detail data fills the banner, bottom image, texts and class list, and a share model
 * adds a toolbar share icon. Failure, finish and toast events drive the error panel, loading
 * dialog, refresh state and messages, while pull-to-refresh and the reload button request the same
 * phaseId again.
 */
package com.quanedex.xiaozhuo.ui.smallclass

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.ui.smallclass.adapter.SmallClassDetailAdapter
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import kotlinx.android.synthetic.main.activity_small_class_detail.*

class SmallClassDeatilActivity : BaseActivity() {

    private var phaseId:String = ""
    private lateinit var mViewModel: SmallClassViewModel
    private var smallClassDetailAdapter:SmallClassDetailAdapter? = null
    // Becomes true once setAdapter has run; after that a failure no longer shows the error panel,
    // so content already on screen stays visible.
    private var isShow:Boolean = false
    private var title:String = ""
    override fun getViewPage(): Int {
        return R.layout.activity_small_class_detail
    }

    companion object {
        /**
         * Both values travel as string extras under the keys that initPage reads back; phaseId is
         * required there, while title may be absent.
         */
        fun open(context: Context, phaseId: String,title:String) {
            val intent = Intent(context, SmallClassDeatilActivity::class.java)
            intent.putExtra("phaseId",phaseId)
            intent.putExtra("title",title)
            context.startActivity(intent)
        }
    }

    // mViewModel is lateinit and assigned only in initPage, so reading it here before initPage has
    // run throws.
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        isFullScreen = false
        toolbar_small_class_detail.setPadding(0, 0, 0, 0)
        // From API 23 on, a white status bar with the light-status-bar flag keeps the status icons
        // dark and readable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window: Window = window
            window.statusBarColor = resources.getColor(R.color.white)
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        if (intent.getStringExtra("phaseId") != null){
            phaseId = intent.getStringExtra("phaseId")!!
        }else{
           finish()
        }
        if (intent.getStringExtra("title") != null){
            title = intent.getStringExtra("title")!!
        }
        hideSoftInputOutsideEditText()
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE

        mViewModel = ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory.getInstance(application)).get(
            SmallClassViewModel::class.java
        )


        // Each detail reply redraws the whole page, and the list adapter is reused after the first
        // reply.
        mViewModel.classDetailData.observe(this, Observer {
            setBannerAdapter(it?.data?.main_image_info!!)
            ImageUtil.showImageView(this, img_bottom_small_detail, it?.data?.bottom_info?.image_info?.image_url)
            setAdapter(it?.data?.class_list)
            tv_small_detail_subcontent.text = it?.data?.title
            tv_small_detail_subtitle.text = it?.data?.phase_desc
        })
        mViewModel.shareModelLiveData.observe(this, Observer {
            initShare(it)
        })
        mViewModel.failed.observe(this, Observer {
            // Example: failed=true before any data has loaded shows the panel; failed=true after a
            // successful load (isShow true) hides it.
            if (it && !isShow)ll_small_detail_failed.visibility = View.VISIBLE else ll_small_detail_failed.visibility = View.GONE
        })

        // Closes the loading dialog and stops sl_small_detail's refresh and load-more animations
        // when the view model reports that a request finished.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_small_detail.finishLoadMore()
            sl_small_detail.finishRefresh()
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        mViewModel.getSmallClassDetailData(phaseId)
        // Only pull-to-refresh is enabled; both refresh and the reload button repeat the same
        // request as the first load.
        sl_small_detail.setEnableLoadMore(false)
        sl_small_detail.setOnRefreshListener {
            mViewModel.getSmallClassDetailData(phaseId)
        }

        tv_small_detail_reload.clickDelay {
            mViewModel.getSmallClassDetailData(phaseId)
        }
    }

    private var commonDialog: CommonDialog? = null

    private  fun setAdapter(mList: List<ClassDetailItem>?) {
        // The first call creates the adapter and layout manager; later calls only swap the data
        // and make the RecyclerView rebind every row.
        if (smallClassDetailAdapter == null){
            smallClassDetailAdapter = SmallClassDetailAdapter(this)
            smallClassDetailAdapter!!.setData(mList)
            rv_small_detail.layoutManager = LinearLayoutManager(this)
            rv_small_detail.adapter = smallClassDetailAdapter
        }else{
            smallClassDetailAdapter!!.setData(mList)
            smallClassDetailAdapter!!.notifyDataSetChanged()
        }
        // This is set even when mList is null, since it marks that a detail reply arrived.
        isShow = true
    }

    private fun setBannerAdapter(mImages: MainImageInfoX) {
        rl_small_detail_banner.visibility = View.VISIBLE
        img_small_detail_banner.clickDelay {  }
        ImageUtil.showImageView(this, img_small_detail_banner, mImages.image_middle)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    private fun initShare(shareModel:ShareModel) {
        // Clearing the container first keeps repeated share-model emissions from stacking several
        // share icons.
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE

        val imageView = ImageView(this)
        imageView.setImageResource(R.drawable.icon_share)
        // Size and margin go through dip2px, giving a 22dp square icon with a 20dp start gap, but
        // the padding of 5 is in raw pixels. The cast below works because
        // LinearLayout.LayoutParams extends MarginLayoutParams.
        imageView.layoutParams = LinearLayout.LayoutParams(DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22))
        val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = DensityUtil.dip2px(this, 20)
        imageView.setPadding(5,5,5,5)
        ll_common_toolbar_function_container.addView(imageView)
        // Passes only the WX_FRIEND and WX_CIRCLE targets to ActivityShareView, along with the
        // share model this icon was built for.
        imageView.clickDelay {
            // 分享
            ActivityShareView.open(this@SmallClassDeatilActivity, shareModel, intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
        }
    }
}

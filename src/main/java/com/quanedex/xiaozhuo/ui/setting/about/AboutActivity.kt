/*
 * Shows the about screen. initPage gets an AboutViewModel scoped to this activity, asks it to load
 * the about content, and observes abouotData. Each successful result fills the title texts, the
 * logo and a list of tappable rows. The same view model is returned as the lifecycle observer, so
 * initPage has to assign it before getLifecycleObserver is read.
 */
package com.quanedex.xiaozhuo.ui.setting.about

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R

import kotlinx.android.synthetic.main.about_activity.*

class AboutActivity : BaseActivity() {
    // Because this field is lateinit, reading it before initPage assigns it throws
    // UninitializedPropertyAccessException.
    private lateinit var mViewModel: AboutViewModel

    override fun getViewPage(): Int = R.layout.about_activity

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        // AndroidViewModelFactory gives the view model the Application. ViewModelProvider keeps
        // the same instance for this activity across configuration changes.
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(AboutViewModel::class.java)
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = "关于小着"
        tv_common_toolbar_subtitle.visibility = View.GONE
        // 加载数据
        mViewModel.requestAbout()
        // The loading dialog is dismissed on every emission, even when error_code is not 0 or data
        // is null. In those cases the views keep their existing texts.
        mViewModel.abouotData.observe(this, Observer {
            //把返回的值赋予实体
            if (it.error_code == 0) {
                if (it.data != null) {
                    setAboutData(it.data!!)
                }
            }
            dismissLoadingDialog()
        })
    }

    private fun setAboutData(aboutData: AboutData) {
        // Each field replaces its view's text only when the field is non-empty, so a null or blank
        // value keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(aboutData.title)) {
            tv_about_name.text = aboutData.title
        }
        if (!TextUtils.isEmpty(aboutData.sub_title)) {
            tv_about_content.text = aboutData.sub_title
        }
        if (!TextUtils.isEmpty(aboutData.version)) {
            tv_about_brand.text = aboutData.version
        }
        if (!TextUtils.isEmpty(aboutData.copyright) && !TextUtils.isEmpty(aboutData.company)) {
            tv_about_footer.text = aboutData.copyright + "\n" + aboutData.company
        }
        if (!TextUtils.isEmpty(aboutData.logo?.image_url)) {
            ImageUtil.showImageView(this, img_about, aboutData.logo?.image_url)
        }
        // 循环数据
        ll_about_item.removeAllViews()
        aboutData.list?.run {
            for (item in this) {
                // The row is inflated without a parent and attached later by addView.
                val itemView: View = LayoutInflater.from(this@AboutActivity)
                    .inflate(R.layout.layout_about_text_item, null, false)
                val item_titel: TextView = itemView.findViewById(R.id.tv_about_item_content)
                val rl_item_content: RelativeLayout = itemView.findViewById(R.id.rl_about_item)
                if (!TextUtils.isEmpty(item.text)) {
                    item_titel.text = item.text
                }
                ll_about_item.addView(itemView)
                // Tapping a row whose redirect_url is null or empty does nothing.
                rl_item_content.clickDelay{
                    if (!TextUtils.isEmpty(item.redirect_url)) {
                        SchemeUtil.openWebViewOrScheme(this@AboutActivity, item.redirect_url!!, null)
                    }
                }
            }
        }

    }
}

/*
 * Shows a header and a paged, pull-to-refresh list of OrangesItem rows, both fed by
 * OrangesViewModel. initPage subscribes to three LiveData streams and then asks for the first
 * page. orangesData fills the header and replaces the toolbar title, and orangesListData fills the
 * list. mCloseLoadMore turns off load-more. Pull-to-refresh turns load-more back on and reloads
 * the first page, while load-more asks for the next page.
 */
package com.quanedex.xiaozhuo.ui.myoranges

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.xiaozhuo.R
import kotlinx.android.synthetic.main.activity_my_oranges.*

class MyOrangesActivity : BaseActivity() {

    // Stays null until the first list arrives, which lets setOrangeAdapter tell the first delivery
    // apart from later ones.
    private var adapter: MyOrangeAdapter? = null
    override fun getViewPage(): Int {
        return R.layout.activity_my_oranges
    }

    companion object {
        private const val TITLE = "title"

        /**
         * 打开本页面
         */
        fun open(context: Context, title: String) {
            // The title is stored under the TITLE key, and initPage reads it back.
            val intent = Intent(context, MyOrangesActivity::class.java)
            intent.putExtra(TITLE, title)
            context.startActivity(intent)
        }
    }

    private var title = ""
    override fun initPage() {
        // Either data observer closes this dialog when its first result arrives.
        showLoadingDialog()
        if (intent.hasExtra(TITLE)) {
            // The title is read only when the extra exists, so it otherwise stays empty. The !!
            // throws if the extra is present but null.
            title = intent.getStringExtra(TITLE)!!
        }
        tv_common_toolbar_title.text = title


        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(OrangesViewModel::class.java)

        // Once the view model reports no more pages, load-more is switched off until the next
        // pull-to-refresh turns it back on.
        mViewModel.mCloseLoadMore.observe(this, Observer {
            orange_swiperefresh.setEnableLoadMore(false)
        })


        mViewModel.orangesData.observe(this, Observer { bean ->
            dismissLoadingDialog()
            // The response's page_title overwrites the title taken from the intent, and
            // bean.data!! throws if the response has no data.
            tv_common_toolbar_title.text = bean.data?.config?.page_title
            setHeadData(bean.data!!)


        })

        mViewModel.orangesListData.observe(this, Observer {
            dismissLoadingDialog()
            setOrangeAdapter(it)
        })

        mViewModel.requestOrangesListForFirst()
        common_toolbar.setNavigationIcon(
            BitmapUtil.getNavigationIcon(
                this
            )
        )
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility =View.GONE
        orange_swiperefresh.setOnRefreshListener {
            // Load-more is turned back on before reloading, so paging works again after a refresh.
            orange_swiperefresh.setEnableLoadMore(true)
            mViewModel.requestOrangesListForFirst()
        }
        orange_swiperefresh.setOnLoadMoreListener { mViewModel.requestOrangesList() }
    }


    private fun setOrangeAdapter(listData: List<OrangesItem>) {
        // Both indicators are stopped whether the list came from a refresh or a load-more, because
        // only one of them is running.
        orange_swiperefresh.finishLoadMore()
        orange_swiperefresh.finishRefresh()
        if (adapter == null) {
            adapter = MyOrangeAdapter(this).apply { setData(listData) }
            rv_orange.layoutManager = LinearLayoutManager(this)
            rv_orange.adapter = adapter

        } else {
            adapter?.setData(listData)
            adapter?.notifyDataSetChanged()
        }

    }

    private fun setHeadData(data: OrangesBean) {
        ImageUtil.showImageView(
            this,
            img_orange_author,
            data.config?.account_info?.avatar
        )
        ImageUtil.showImageView(
            this,
            img_orange,
            data.config?.orange_image_info?.image_url, R.mipmap.icon_orange
        )
        tv_orange_name.text = data.config?.account_info?.nick_name
        tv_orange_balance.text = data.wallet_info?.coin_balance
        tv_orange_config.text = data.config?.coin_name
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }

    // This is set in initPage, and reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var mViewModel: OrangesViewModel

}

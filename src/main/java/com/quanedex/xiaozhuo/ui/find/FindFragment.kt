/*
 * Shows a paged feed under a header banner. The banner and page 1 are requested at once, and both
 * LiveData streams are observed. Each arrival bumps dataState, and once both have come in,
 * setAdapter builds or refreshes the RecyclerView adapter. Pull-to-refresh resets to page 1 and
 * replaces the list, while load-more advances the page and appends. Adapter callbacks are
 * dispatched by a button-type string to an image dialog, a goods popup, chat, like toggling or a
 * photo viewer, all indexing the shared list that findList holds.
 */
package com.quanedex.xiaozhuo.ui.find

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseFragment
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.address.FindViewModel
import com.quanedex.xiaozhuo.ui.dialog.ImageDialog
import com.quanedex.xiaozhuo.ui.im.hello.HelloActivity
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.utils.GridSpacingItemDecoration
import com.quanedex.xiaozhuo.utils.widget.previewphoto.ImageWatcherActivity

import kotlinx.android.synthetic.main.find_fragment.*

class FindFragment : BaseFragment() {
    // Assigned in initPage; reading this lateinit property before that throws, so
    // getLifecycleObserver depends on initPage having run first.
    private lateinit var mViewModel: FindViewModel
    // Page being requested: starts at 1, is reset to 1 on refresh, goes up by one on load-more and
    // back down by one when a load-more fails.
    private var p = 1
    private var adapter: FindAdapter? = null
    private var headData: MutableList<FindHeadBannerItem>? = null
    private var findData: FindItemData? = null
    // Counts responses: every banner response adds one, and only successful item responses do.
    // Banner then page 1 gives 2, which builds the adapter; later pages push it to 3, 4 and so on,
    // and the item observer's ">= 2" test keeps updating.
    private var dataState: Int = 0
    // True after a load-more until the next refresh; it decides whether the item observer appends
    // or replaces.
    private var isLoad: Boolean = false
    // Holds the same list object as findList.value, so items added here are what the adapter
    // callbacks read through findList.
    private var mutableList: MutableList<FindItem>? = null
    private var imageDialog: ImageDialog? = null
    // Starts with an empty ArrayList, so the first read of value in initPage is non-null.
    private val findList: MutableLiveData<MutableList<FindItem>> by lazy {
        MutableLiveData<MutableList<FindItem>>().apply { value = ArrayList() }
    }

    override fun getViewPage(): Int {
        return R.layout.find_fragment
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        showLoadingDialog()
        // Scoped to this fragment; activity!! throws if the fragment is not attached.
        mViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(activity!!.application)).get(FindViewModel::class.java)
        // The requests go out before the observers are added; LiveData hands an observer its
        // latest value once it becomes active, so an early response is still delivered.
        mViewModel.requestFindHeadBanner()
        mViewModel.requestFindData(p)
        mutableList = findList.value
        mViewModel.findHeadBannerData.observe(this as LifecycleOwner, Observer { it ->
            if (it.error_code == 0 && it.data != null) {
                // When there is an error or no data, an empty list is used instead, so
                // setAdapter's null check on headData still passes and the feed can show without a
                // banner.
                headData = it.data?.list as MutableList<FindHeadBannerItem>
            } else {
                headData = ArrayList<FindHeadBannerItem>()
            }
            run {
                run {
                    dataState += 1
                    if (dataState == 2) {
                        setAdapter()
                    }
                }
            }
        })
        mViewModel.findItemData.observe(this as LifecycleOwner, Observer { it ->
            if (it.error_code == 0 && it.data != null) {
                // A next value of 0 means no further pages, so load-more is switched off until the
                // next refresh turns it back on.
                if (it.data?.next != null && it.data?.next == 0) {
                    find_swiperefresh.setEnableLoadMore(false)
                }
                dataState += 1
                findData = it.data!!
                // Load-more appends; for example, page 2 items follow the page 1 items. A refresh
                // or the first load clears the list and refills it.
                if (isLoad) {
                    mutableList?.addAll(it.data?.list!!)
                } else {
                    mutableList?.clear()
                    mutableList?.addAll(it.data?.list!!)
                }
                // The list is replaced with clear and addAll rather than a new list, keeping the
                // alias with findList intact.
                tv_findfragment_content.text = it.data?.photograph?.title
                if (dataState >= 2) {
                    setAdapter()
                }
            } else {
                // Rolls back the page number: a failed request for page 3 sets p back to 2, so the
                // next load-more asks for page 3 again.
                if (isLoad) p--
                find_swiperefresh.finishLoadMore()
                find_swiperefresh.finishRefresh()
                dismissLoadingDialog()
            }
        })
        // Resets paging state before requesting page 1, so the observer takes the replace branch.
        find_swiperefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                find_swiperefresh.setEnableLoadMore(true)
                isLoad = false
                p = 1
                mViewModel.requestFindData(p)
            }
        })
        // Sets isLoad before p moves on, so the response is appended and a failure can undo the
        // increment.
        find_swiperefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isLoad = true
                p++
                mViewModel.requestFindData(p)
            }
        })
        tv_findfragment_content.clickDelay {
            // Signed-in users open the banner's jump_url; everyone else is sent to the phone login
            // screen.
            if (XiaoZhuoApplication.getAccount()?.isLogin()!!) {
                SchemeUtil.openWebViewOrScheme(activity!!, findData?.photograph?.jump_url!!,null)
            } else {
                context!!.startActivity(Intent(context!!, PhoneLoginActivity::class.java))
            }

        }
    }

    // Every path, including the early returns, dismisses the loading dialog. The first successful
    // call builds the adapter, later calls push new data into it.
    private fun setAdapter() {
        // Runs first so the load-more and refresh spinners stop even when an early return below
        // skips the update.
        find_swiperefresh.finishLoadMore()
        find_swiperefresh.finishRefresh()
        if (findData == null) {
            dismissLoadingDialog()
            return
        }
        if (headData == null) {
            dismissLoadingDialog()
            return
        }
        if (mutableList == null) {
            dismissLoadingDialog()
            return
        }
        // First build: the banner data is handed over only here, so later banner responses do not
        // reach the adapter.
        if (adapter == null) {
            adapter = FindAdapter(activity!!)
            adapter?.setFindData(findData!!)
            adapter?.setHeadData(headData!!)
            adapter?.setIsNext(findData?.next!!)
            adapter?.setFindList(mutableList!!)
            rv_find.layoutManager = LinearLayoutManager(activity!!)
            rv_find.addItemDecoration(
                GridSpacingItemDecoration(
                    1,
                    DensityUtil.dip2px(context!!, 15),
                    false
                )
            )
            rv_find.adapter = adapter
            // position indexes findList; tagPosition indexes that item's item_list for likes,
            // goods and images.
            adapter?.findCallBack = (object : FindAdapter.FindCallBack {
                override fun callBack(btnType: String, position: Int, tagPosition: Int) {
                    when (btnType) {
                        "vip" -> {//显示图片
                            showVipDialog(
                                findList.value?.get(position)?.account_info?.auth_info!!
                            )
                        }
                        "shop" -> {//查看商品列表
                            showShop(position, tagPosition)
                        }
                        "message" -> {
                            HelloActivity.open(
                                context!!,
                                findList.value?.get(position)?.account_info?.account_id!!.toString()
                            )
                        }
                        "like" -> {
                            // A null status or anything other than 1 counts as not liked, so the
                            // request sends "1"; otherwise it sends "0". The local status flips at
                            // once, without waiting for the response.
                            if (findList.value?.get(position)?.like_status == null || findList.value?.get(
                                    position
                                )?.like_status!! != 1
                            ) {
                                mViewModel.requestFindLike(
                                    findList.value?.get(position)?.item_list?.get(tagPosition)?.feed_id.toString(),
                                    "1"
                                )
                                findList.value?.get(position)?.like_status = 1
                            } else {
                                mViewModel.requestFindLike(
                                    findList.value?.get(position)?.item_list?.get(tagPosition)?.feed_id.toString(),
                                    "0"
                                )
                                findList.value?.get(position)?.like_status = 0
                            }
                        }
                        "item" -> {
                            // Builds one Uri per entry of the item's image list from image_middle.
                            // With three images and a tap on the second, the viewer opens the
                            // array at index 1.
                            val uris = arrayOfNulls<Uri>(findList.value?.get(position)?.item_list!!.size)
                            for (a in findList.value?.get(position)?.item_list?.indices!!) {
                                uris[a] =
                                    Uri.parse(findList.value?.get(position)?.item_list?.get(a)?.image_info?.image_middle)
                            }
                            ImageWatcherActivity.open(
                                context!!,
                                uris,
                                tagPosition
                            )
                        }
                    }
                }
            })
        } else {
            // Update path: the item data, next flag and list are refreshed, then the whole list is
            // redrawn with notifyDataSetChanged.
            adapter!!.setFindData(findData!!)
            adapter!!.setIsNext(findData?.next!!)
            adapter!!.setFindList(mutableList!!)
            adapter!!.notifyDataSetChanged()
        }
        dismissLoadingDialog()
    }

    private fun showVipDialog(img: ImageInfo) {
        // Stored in a field so both click listeners can dismiss the same dialog; its size comes
        // from the image's width and height converted to Int.
        imageDialog = ImageDialog.Builder(context!!)
            .imgUrl(img.image_middle!!)
            .setWidth(img.image_width!!.toInt())
            .setHeight(img.image_height!!.toInt())
            .imgBtn(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    imageDialog?.dismiss()
                }
            })
            .closeBtn(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    imageDialog?.dismiss()
                }
            })
            .build()
        imageDialog?.show()
    }

    // Shows a bottom popup listing the goods attached to one entry of a feed item, one inflated
    // row per goods.
    private fun showShop(position: Int, channelPosition: Int) {
        var popupWindow: PopupWindow? = null
        var popView: View? = null
        popView = (context as AppCompatActivity).layoutInflater.inflate(
            R.layout.layout_find_shop_dialog, null
        )
        val close = popView!!.findViewById<View>(R.id.iv_find_dialog_close) as ImageView
        val llShopGoodsimg = popView.findViewById<View>(R.id.ll_find_shop_goodsimg) as LinearLayout
        llShopGoodsimg.removeAllViews()
        // Returns without showing anything when the item, entry or tag list is missing.
        val shopList = findList.value?.get(position)?.item_list?.get(channelPosition)?.tag_info?.tag_list
            ?: return
        for (k in 0 until shopList.size) {
            val v: View = LayoutInflater.from(context).inflate(
                R.layout.layout_find_shop_dialog_item,
                null,
                false
            )
            val img = v.findViewById<View>(R.id.img_find_shop_dialog) as ImageView
            val goodsName = v.findViewById<View>(R.id.tv_find_shop_goodsname) as TextView
            val goodsPrice = v.findViewById<View>(R.id.tv_find_shop_goodsprice) as TextView
            val linearLayout = v.findViewById<View>(R.id.ll_find_shop_dialog_item) as LinearLayout
            ImageUtil.showImageView(context!!, img, shopList!![k]?.image_info?.image_middle)
            goodsName.text = shopList!![k]?.goods_name
            goodsPrice.text = String.format(
                getString(R.string.amount),
                shopList[k]?.goods_price
            ) //价格

            // The first row gets 15dp of left padding and the rest get 10dp.
            if (k == 0) {
                linearLayout.setPadding(DensityUtil.dip2px(context!!, 15), 0, 0, 0)
            } else {
                linearLayout.setPadding(DensityUtil.dip2px(context!!, 10), 0, 0, 0)
            }

            llShopGoodsimg.addView(v)
            linearLayout.clickDelay {
                // A row opens its goods_link only when the link is non-empty; otherwise the click
                // does nothing.
                if (!TextUtils.isEmpty(shopList[k]?.goods_link)) {
                    SchemeUtil.openWebViewOrScheme(context!!, shopList[k]?.goods_link!!,null)
                }
            }
        }
        val rootView = (context as AppCompatActivity).layoutInflater.inflate(
            R.layout.find_fragment, null
        )
        if (popupWindow == null) {
            // Full width, content height and focusable (true), so the popup takes touches and keys
            // while shown.
            popupWindow = PopupWindow(
                popView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true
            )
            popupWindow!!.animationStyle = R.style.animTranslate
            popupWindow!!.isOutsideTouchable = true
        }
        if (popupWindow!!.isShowing) {
            popupWindow!!.dismiss()
        } else {
            //显示在父布局的最下方 ，x,y为相对于父布局中心点的x轴和y轴的值。
            popupWindow!!.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        }
        // Dims the activity window to 0.6 alpha while the popup is up; the dismiss listener below
        // restores it to 1.
        darkenBackground(0.6f, context!!)
        //添加pop窗口关闭事件
        popupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                darkenBackground(1f, context!!)
            }
        })
        // The close button dismisses the popup, which fires the dismiss listener that restores the
        // window.
        close.clickDelay {
            popupWindow!!.dismiss()
        }
    }

    /**
     * 设置弹出窗口背景透明度
     *
     * @param bgcolor 透明度
     * @param context
     */
    private fun darkenBackground(bgcolor: Float, context: Context) {
        // Changes the alpha of the whole activity window and adds FLAG_DIM_BEHIND; the cast throws
        // if context is not an AppCompatActivity.
        val lp = (context as AppCompatActivity).window.attributes
        lp.alpha = bgcolor
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        context.window.attributes = lp
    }
}

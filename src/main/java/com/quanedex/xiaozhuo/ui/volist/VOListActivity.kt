/*
 * Shows a two-page goods list with a banner strip and a hot-goods list, and lets the user add
 * goods to a shared cart. initPage reads the intent extras, builds the bottom cart, registers for
 * EventBus, creates DrinkListViewModel, observes its LiveData and fires the first requests.
 * Results come back through those observers into setAdapter, setHotAdapter, setBannerAdapter and
 * showSkuPicker. Each of the first three creates its adapter on the first result and only swaps
 * data on later ones. A confirmed SKU is merged into XiaoZhuoApplication.cartSkuList, which
 * onEmptyCart and onDestroy clear; pull-to-refresh and the reload button repeat the first
 * requests.
 */
package com.quanedex.xiaozhuo.ui.volist

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.ImageUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.bottomcart.BottomCartView
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListBean
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListViewModel
import com.quanedex.xiaozhuo.ui.drinklist.FindHeadBannerItem
import com.quanedex.xiaozhuo.ui.drinklist.Goods
import com.quanedex.xiaozhuo.ui.drinklist.GoodsItem
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkBannerAdapter
import com.quanedex.xiaozhuo.ui.drinklist.adapter.DrinkListAdapter
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceSkuData
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.login.PhoneLoginActivity
import com.quanedex.xiaozhuo.ui.order.EmptyCartEvent
import com.quanedex.xiaozhuo.utils.share.shareview.ActivityShareView
import com.quanedex.xiaozhuo.utils.share.shareview.ShareModel

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_vo_list.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 热卖vo列表界面
 */
class VOListActivity : BaseActivity() {
    /**
     * Assigned in initPage; reading it earlier, for example through getLifecycleObserver, throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var mViewModel: DrinkListViewModel
    var data: DrinkListBean? = null

    companion object {
        /**
         * Starts the screen with no extras, so initPage reads type and banner_type as 0 and the
         * title as null.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, VOListActivity::class.java))
        }
    }

    /**
     * Hands the view model to the base class as a lifecycle observer, so it only works once
     * initPage has assigned mViewModel.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    private lateinit var cartView: BottomCartView
    /**
     * setWomen and setMen pair one selected with one unselected bitmap; a null bitmap leaves that
     * ImageView empty.
     */
    var manSelectBitmap: Bitmap? = null
    var manBitmap: Bitmap? = null
    var womanBitmap: Bitmap? = null
    var womanSelectBitmap: Bitmap? = null
    /**
     * Passed as the page index to setAdapter whenever drinkList emits; it starts at 0, which
     * selects the adapter of the first page.
     */
    var p = 0
    private var isAnim = false
    private var goodsSkuPicker: GoodsSkuPicker? = null

    lateinit var commonDialog: CommonDialog
    var mCountDownTimer: CountDownTimer? = null

    private var voMenListAdapter: DrinkListAdapter? = null
    private var voWoMenListAdapter: DrinkListAdapter? = null
    private var hotListAdapter: HotListItemAdapter? = null
    /**
     * Holds the inflated page for position 0 and 1; an entry stays null until the ViewPager
     * instantiates that page, and setAdapter skips binding while it is null.
     */
    private val views = arrayOfNulls<View>(2)
    /**
     * Starts at 0; initPage overwrites it from the type extra, which also defaults to 0.
     */
    private var type: Int? = 0
    private var drinkBannerAdapter: DrinkBannerAdapter? = null
    private var bottomBitmap: Bitmap? = null
    /**
     * The initial 6 never reaches a request, because initPage always overwrites it with the
     * banner_type extra, 0 when absent.
     */
    private var bannerType: Int? = 6
    /**
     * Set back to true before every refresh and reload request.
     */
    var isRequest = true


    override fun initPage() {
        isFullScreen = false
        findViewById<View>(R.id.toolbar_vo_list).setPadding(0, 0, 0, 0)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only exists from API 23, so older devices keep the
        // default status bar instead of white with dark icons.
        if (Build.VERSION.SDK_INT >= 23) {
            window.apply {
                statusBarColor = resources.getColor(R.color.white)
                val decorView = decorView
                val option: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                decorView.systemUiVisibility = option
            }
        }
        // The cart view is added as a lifecycle observer so it follows this activity's lifecycle;
        // onBackPressed asks it first whether it consumed the back press.
        cartView = BottomCartView(this, 1, isFullScreen)
        cartView.goodsType = 1
        lifecycle.addObserver(cartView)
        type = intent.getIntExtra("type",0)
        bannerType = intent.getIntExtra("banner_type",0)
        title = intent.getStringExtra("title")
        hideSoftInputOutsideEditText()
        //初始化eventBus
        EventBus.getDefault().register(this)

        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setNavigationOnClickListener { finish() }
        tv_common_toolbar_title.text = title
        tv_common_toolbar_subtitle.visibility = View.GONE

        //viewpager适配器
        setVpAdapter()
        //初始化viewModel
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        ).get(DrinkListViewModel::class.java)

        // The list arrives wrapped; a null data or list is passed on as null, which hides the
        // page's RecyclerView on the first call.
        mViewModel.drinkList.observe(this, Observer {
            setAdapter(it.data?.list,p)
        })

        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })

        // Title and list are shown independently: a blank title hides only the title, and a null
        // or empty list hides only the RecyclerView.
        mViewModel.hotListData.observe(this, Observer {
            if(!TextUtils.isEmpty(it?.data?.title)){
                tv_hot_list_tiele.text = it?.data?.title
                tv_hot_list_tiele.visibility = View.VISIBLE
            }else{
                tv_hot_list_tiele.visibility = View.GONE
            }
            if(it.data?.list != null && it.data?.list!!.size > 0){
                setHotAdapter(it.data?.list!!)
                rv_hot_list.visibility = View.VISIBLE
            }else{
                rv_hot_list.visibility = View.GONE
            }

        })

        // drinkListData is handled by a separate observer object that receives this activity.
        mViewModel.drinkListData.observe(this, VODataObserver(this))

        mViewModel.shareModelLiveData.observe(this, Observer {
            initShare(it)
        })

        // Banner and SKU results both close the loading dialog before building their views, so a
        // dialog opened before the request does not stay up.
        mViewModel.drinkBannerData.observe(this, Observer {
            dismissLoadingDialog()
            setBannerAdapter(it.data?.list)
        })
        mViewModel.juiceSku.observe(this, Observer {
            dismissLoadingDialog()
            showSkuPicker(it)
        })
        // true shows the failure layout with its reload button, false hides it.
        mViewModel.failed.observe(this, Observer {
            //显示加载失败及重新加载
            if(it){
                ll_vo_list_failed.visibility = View.VISIBLE
            }else{
                ll_vo_list_failed.visibility = View.GONE
            }
        })
        // Ends both the refresh and the load-more animation; load-more is disabled below, so only
        // the refresh one normally runs.
        mViewModel.mFinishLoad.observe(this, Observer {
            dismissLoadingDialog()
            sl_vo_list.finishLoadMore()
            sl_vo_list.finishRefresh()
        })
        // The same type is requested twice, once with each flag value, and the banner and hot-list
        // requests follow.
        mViewModel.requestDrinkListDatas(type!!, true)
        mViewModel.requestDrinkListDatas(type!!, false)
        mViewModel.requestDrinkBanner(bannerType!!)
        //热门商品接口
        mViewModel.requestHotListData("2","")

        // The women button selects page 0 and the men button page 1, matching setAdapter, which
        // gives page 0 voWoMenListAdapter.
        img_women.clickDelay {
            vp_vo.currentItem = 0
        }
        img_men.clickDelay {
            vp_vo.currentItem = 1
        }
        vp_vo.addOnPageChangeListener(VOPageChangeListener(this))
        // PagerSnapHelper makes the horizontal banner list settle on one item at a time.
        rv_vo_banner.let {recy->
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(recy)
        }
        sl_vo_list.setEnableLoadMore(false)
        //下拉刷新
        sl_vo_list.setOnRefreshListener(object : OnRefreshListener{
            // Refresh resets the pager to page 0 and repeats the same four requests as initPage;
            // each result then updates the existing adapters instead of creating new ones.
            override fun onRefresh(it: RefreshLayout) {
                isRequest = true
                vp_vo.currentItem = 0
                mViewModel.requestDrinkListDatas(type!!, true)
                mViewModel.requestDrinkListDatas(type!!, false)
                mViewModel.requestDrinkBanner(bannerType!!)
                mViewModel.requestHotListData("2","")
            }
        })
        // The reload button behind the failure layout runs exactly the same requests as
        // pull-to-refresh.
        tv_vo_list_reload.clickDelay {
            isRequest = true
            vp_vo.currentItem = 0
            mViewModel.requestDrinkListDatas(type!!, true)
            mViewModel.requestDrinkListDatas(type!!, false)
            mViewModel.requestDrinkBanner(bannerType!!)
            mViewModel.requestHotListData("2","")
        }
    }



    private fun setVpAdapter() {
        // The adapter always reports two pages, position 0 and 1, which is the range views and the
        // page buttons rely on.
        vp_vo.adapter = object : PagerAdapter() {
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view: View = LayoutInflater.from(this@VOListActivity).inflate(
                    R.layout.layout_fragment_vo,
                    container,
                    false
                )
                // The page view is registered with vp_vo before being added to the container.
                vp_vo.setViewForPosition(view, position)
                container.addView(view)
                views[position] = view
                // A list that came back before this page existed is bound to it here.
                view.findViewById<RecyclerView>(R.id.rv_vo_list).layoutManager = LinearLayoutManager(this@VOListActivity)
                view.findViewById<RecyclerView>(R.id.rv_vo_list).adapter = if (position == 0) voWoMenListAdapter else voMenListAdapter
                return view
            }

            // Removes the page from the container, but views[position] keeps its reference until
            // instantiateItem replaces it.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }

            override fun getCount(): Int {
                return 2
            }
        }
    }

    /**
     * The first call creates the adapter and layout manager; later calls only replace the data and
     * redraw.
     */
    private fun setHotAdapter(list: List<Goods>) {
        if (hotListAdapter == null) {
            //第一次请求数据，就初始化adapter
            hotListAdapter = HotListItemAdapter(this)
            hotListAdapter?.setData(list)
            rv_hot_list.layoutManager = LinearLayoutManager(this)
            rv_hot_list.adapter = hotListAdapter
        } else {
            //第二次请求数据，就设置adapter的数据源
            hotListAdapter?.setData(list)
            hotListAdapter?.notifyDataSetChanged()
        }

        // The add-click listener is rebound on every call so it captures the list that is
        // currently displayed.
        hotListAdapter?.setAddClick(HotListAddClickListener(this, list))

    }
    /**
     * position 0 selects voWoMenListAdapter and any other value voMenListAdapter; the new adapter
     * is stored in the matching field so later calls reuse it.
     */
    private fun setAdapter(list: List<GoodsItem>?,position: Int){
        var myAdapter = if(position == 0) voWoMenListAdapter else voMenListAdapter
        if(myAdapter == null){
            //第一次请求数据，就初始化adapter
            myAdapter = DrinkListAdapter(this@VOListActivity)
            if(position == 0){
                voWoMenListAdapter = myAdapter
            }else{
                voMenListAdapter = myAdapter
            }
            myAdapter.setData(list)
            // The RecyclerView is found through views[position], which stays null until the
            // ViewPager has instantiated that page; instantiateItem then binds this adapter.
            views[position]?.findViewById<RecyclerView>(R.id.rv_vo_list)?.layoutManager =LinearLayoutManager(this)
            views[position]?.findViewById<RecyclerView>(R.id.rv_vo_list)?.adapter =myAdapter
            // On the first call a null or empty list hides the RecyclerView.
            if(list != null && list.size > 0){
                views[position]?.findViewById<RecyclerView>(R.id.rv_vo_list)?.visibility = View.VISIBLE
            }else{
                views[position]?.findViewById<RecyclerView>(R.id.rv_vo_list)?.visibility = View.GONE
            }
        }else{
            //第二次请求数据，就设置adapter的数据源
            myAdapter.setData(list)
            myAdapter.notifyDataSetChanged()
        }

        // Rebound on every call so the listener holds the newest list for this page.
        myAdapter?.setAddClick(VOAddClickListener(this, list))

    }
    //选中女
    fun setWomen(){
        img_women.setImageBitmap(womanSelectBitmap)
        img_men.setImageBitmap(manBitmap)
    }
    //选中男
    fun setMen(){
        img_women.setImageBitmap(womanBitmap)
        img_men.setImageBitmap(manSelectBitmap)
    }


    private fun setBannerAdapter(list: List<FindHeadBannerItem>?) {
        // True only for exactly one banner: one item shows a single clickable image, while null,
        // empty or two and more items show the horizontal list. For example, three items make
        // rv_vo_banner visible and hide rl_vo_banner.
        if (list != null &&list!!.size <=1 && list!!.size > 0) {
            rv_vo_banner.visibility =View.GONE
            rl_vo_banner.visibility = View.VISIBLE
            img_vo_banner.clickDelay { //无需登录时直接跳转，否则进入登录页
                // A null or 0 need_login opens jump_url directly, if there is one, as does a
                // signed-in user; any other value sends the user to the phone login screen.
                if(list.get(0).need_login == null || list.get(0).need_login == 0 || XiaoZhuoApplication.account.isLogin){
                    list[0].jump_url?.let { SchemeUtil.openWebViewOrScheme(this@VOListActivity, it, null, 0) }
                }else{
                    val intent = Intent(this@VOListActivity, PhoneLoginActivity::class.java)
                    startActivity(intent)
                }
            }
            // The single banner image loads its image_middle; content_info may be null, which
            // passes null to the loader.
            ImageUtil.showImageView(this,img_vo_banner,list.get(0).content_info?.image_middle)
        } else {
            rl_vo_banner.visibility = View.GONE
            rv_vo_banner.visibility =View.VISIBLE
        }
        // The adapter receives the list in both layouts, including the single-image case where its
        // RecyclerView is hidden.
        if (drinkBannerAdapter == null) {
            //第一次请求数据，就初始化adapter
            drinkBannerAdapter = DrinkBannerAdapter(this)
            drinkBannerAdapter?.setData(list)
            rv_vo_banner.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false)
            rv_vo_banner.adapter = drinkBannerAdapter
        } else {
            //第二次请求数据，就设置adapter的数据源
            drinkBannerAdapter?.setData(list)
            drinkBannerAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Opens the picker first and configures it afterwards, so image, SKUs, price and cart type are
     * set on the dialog that is already showing.
     */
    private fun showSkuPicker(sku: JuiceSkuData) {
        goodsSkuPicker = GoodsSkuPicker.showDlg(this, object : GoodsSkuPicker.GoodsSkuListener {

            override fun onSureClicked(
                skuId: String?,
                goodsId: String?,
                price: String?,
                num: String,
                skuInfo: SkuInfo,
                skuStrList: List<LinkedHashMap<String, String>>?,
                isPay: Boolean
            ) {

                // Merges by sku_id: if the SKU is already in the cart its count grows by num,
                // otherwise skuInfo is added with count num. For example, a count of 3 plus num 2
                // against stock 4 gives 5, which is cut back to 4 with a toast.
                var indexT =-1
                for((index,item) in XiaoZhuoApplication.cartSkuList.withIndex()){
                    if(item.sku_id == skuInfo.sku_id){
                        indexT = index
                        break
                    }
                }
                if(indexT != -1){
                    XiaoZhuoApplication.cartSkuList[indexT].sku_count += num.toInt()
                    if(XiaoZhuoApplication.cartSkuList[indexT].sku_count > skuInfo.sku_repertory){
                        XiaoZhuoApplication.cartSkuList[indexT].sku_count  = skuInfo.sku_repertory
                        ToastUtil.show(this@VOListActivity,"超出库存")
                    }
                }else{
                    skuInfo.sku_count = num.toInt()
                    XiaoZhuoApplication.cartSkuList.add(skuInfo)
                }
            }

            // While the picker is open the bottom cart is hidden and the status bar goes dark
            // without light icons; onDismiss restores the white bar that initPage set.
            override fun onShow() {
                //关闭底部购物车
                cartView.mCartView?.visibility = View.GONE
                if (Build.VERSION.SDK_INT >= 23) {
                    window.apply {
                        statusBarColor = resources.getColor(R.color.black_80)
                        val decorView = decorView
                        val option: Int = 0
                        decorView.systemUiVisibility = option
                    }
                }
            }

            override fun onDismiss() {
                if (Build.VERSION.SDK_INT >= 23) {
                    window.apply {
                        statusBarColor = resources.getColor(R.color.white)
                        val decorView = decorView
                        val option: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        decorView.systemUiVisibility = option
                    }
                }
                // Only when the cart view's type is 1 is the new item pushed to the cart and the
                // cart redrawn.
                if (cartView.type == 1) {
                    //更新购物车

                    cartView.add()
                    cartView.notifyDataSetChanged()
                }
            }
        }, "加入购物车")
        goodsSkuPicker!!.setGoodsImg(sku.main_image.image_middle)
        goodsSkuPicker!!.setData(sku.sku_info, sku.goods_price, sku.remark, sku.goods_name)
        goodsSkuPicker!!.categoryOnlyContainOneItemDefaultChoose("")
        goodsSkuPicker!!.setCartType(sku.shopping_cart_type)
    }

    /**
     * Back closes the open cart first, then an open picker, and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (cartView.onBackPressed()) {
            return
        }
        goodsSkuPicker?.let {
            if (it.isShowing) {
                it.dismiss()
                return
            }
        }
        super.onBackPressed()

    }
    /**
     * cartSkuList lives on the application object, so it is cleared here to keep cart contents
     * from outliving this screen; unregistering matches the register in initPage.
     */
    override fun onDestroy() {
        XiaoZhuoApplication.cartSkuList.clear()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Runs on the main thread, so the cart view can be redrawn directly after the shared list is
     * cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEmptyCart(emptyCartEvent: EmptyCartEvent){
        XiaoZhuoApplication.cartSkuList.clear()
        cartView.notifyDataSetChanged()
    }
    /**
     * Requests SKU data for the event's goodsId; the juiceSku observer then opens the picker. A
     * null goodsId throws at the !! before any request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsSku(voSkuEvent: VoSkuEvent){
        mViewModel.requestSkuData("1",voSkuEvent.goodsId!!)
    }
    /**
     * Removes previous toolbar views first, so a repeated share model replaces the icon instead of
     * adding a second one.
     */
    private fun initShare(shareModel: ShareModel) {
        ll_common_toolbar_function_container.removeAllViews()
        ll_common_toolbar_function_container.visibility = View.VISIBLE
        tv_common_toolbar_function.visibility = View.GONE

        // The icon is 22dp square with a 20dp start margin; the padding of 5 is in pixels, not dp.
        val img = ImageView(this).apply {
            setImageResource(R.drawable.icon_share)
            layoutParams = LinearLayout.LayoutParams(
                DensityUtil.dip2px(this@VOListActivity, 22),
                DensityUtil.dip2px(this@VOListActivity, 22)
            )
            (layoutParams as ViewGroup.MarginLayoutParams).marginStart = DensityUtil.dip2px(this@VOListActivity, 20)
            this.setPadding(5, 5, 5, 5)
        }
        ll_common_toolbar_function_container.addView(img)

        // Sharing offers only the two targets listed here.
        img.clickDelay {
            ActivityShareView.open(this@VOListActivity, shareModel, intArrayOf(ActivityShareView.WX_FRIEND, ActivityShareView.WX_CIRCLE))
        }
    }
    /**
     * Supplies the layout that holds every view used through the synthetic imports above.
     */
    override fun getViewPage(): Int {
        return R.layout.activity_vo_list
    }

}

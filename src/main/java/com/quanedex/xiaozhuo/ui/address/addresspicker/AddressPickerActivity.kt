/*
 * Lets the user pick an address on an AMap map and returns it as a PoiItem. Moving the map
 * reverse-geocodes the camera centre and fills a bottom list with nearby POIs. Typing runs a paged
 * keyword POI search limited to the chosen city and fills a full-screen list. Both paths feed one
 * updateAdapter method, which picks its target list from mCurrentSearchType, so that field must be
 * right before results arrive. Choosing a POI in either list ends the activity with it under
 * RESULT_ADDRESS_KEY, and the MapView needs every lifecycle callback forwarded to it.
 */
package com.quanedex.xiaozhuo.ui.address.addresspicker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiSearch
import com.amap.api.services.route.DistanceSearch
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.DensityUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.address.citypicker.CityPicker
import com.quanedex.xiaozhuo.ui.address.citypicker.adapter.OnPickListener
import com.quanedex.xiaozhuo.ui.address.citypicker.model.City
import com.quanedex.xiaozhuo.ui.address.citypicker.model.LocatedCity
import com.quanedex.xiaozhuo.utils.SoftKeyboardUtils
import com.quanedex.xiaozhuo.utils.TextWatcherImpl

import kotlinx.android.synthetic.main.activity_address_picker.*

/**
 * 选择地址
 */
class AddressPickerActivity : BaseActivity(), AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    // Callers read the picked PoiItem in onActivityResult under request code REQUEST_ADDRESS; the
    // two extra keys are shared by the launch helpers below.
    companion object {
        const val REQUEST_ADDRESS = 10
        const val RESULT_ADDRESS_KEY = "poi"
        const val EXTRA_LOCATION_KEY = "location"
        const val EXTRA_CITY_KEY = "city"

        /**
         * Supplying both extras lets initPage centre the map on latLonPoint and show the city at
         * once, without waiting for a location fix.
         */
        fun openForResult(context: Activity, latLonPoint: LatLonPoint, city: String) {
            context.startActivityForResult(Intent(context, AddressPickerActivity::class.java)
                    .putExtra(EXTRA_LOCATION_KEY, latLonPoint)
                    .putExtra(EXTRA_CITY_KEY, city), REQUEST_ADDRESS)

        }

        /**
         * With no extras, initPage moves the camera and closes the loading dialog only once
         * XiaoZhuoApplication.getAddress delivers a location.
         */
        fun openForResultNoData(context: Activity) {
            context.startActivityForResult(Intent(context, AddressPickerActivity::class.java), AddressPickerActivity.REQUEST_ADDRESS)
        }
    }

    // Taken from map_address_picker in initPage and null before that; several methods dereference
    // it with !!.
    var aMap: AMap? = null//最上门的地图
    private var geocodeSearch: GeocodeSearch? = null
    // Holds the latest reverse-geocode request. onRegeocodeSearched ignores any reply whose query
    // does not equal this one, so an older camera position cannot overwrite a newer list.
    private var regeocodeQuery: RegeocodeQuery? = null
    private var mBottomAdapter: AddressPickerAdapter? = null
    private var mFullAdapter: AddressPickerAdapter? = null
    // Target for initCamera and the my-location button; it comes either from the launch extra or
    // from the location fix.
    private var nowLocation: LatLonPoint? = null//当前经纬度（地图选点前）
    // Used as the distance destination in the keyword search; while it is null the current camera
    // centre is used instead.
    private var mLocation: LatLonPoint? = null//定位得到的经纬度
    // Only one keyword search runs at a time, because doSearchQuery and onDestroy cancel the
    // previous task.
    private var mPoiSearchAsync: PoiSearchAsync? = null

    // A value of 1 means the next result replaces searchFullPoiList. Each successful
    // PoiSearchAsync increments it, so load-more asks for the following page.
    private var currentPageFull = 1//请求列表时的pageNumber

    private var nowSearchKey = ""//记录搜索关键字

    // Accumulates the pages of the keyword search; the full-screen adapter receives this list.
    private var searchFullPoiList: MutableList<PoiItem> = mutableListOf()//保存搜索结果

    // Switches to FULL when the keyboard is detected and back to BOTTOM only in cancelSearch.
    private var mCurrentSearchType = SearchType.BOTTOM//当前搜索类型


    // Set only from a location fix, never from the launch extra; the city picker's onLocate reuses
    // it to avoid another lookup.
    var mLocationCity: String? = null //定位城市

    enum class SearchType {
        FULL,//全屏搜索
        BOTTOM,//底部搜索
    }

    override fun getViewPage(): Int {
        return R.layout.activity_address_picker
    }

    // The saved bundle goes to the MapView so it can restore its own state.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map_address_picker.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        map_address_picker.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_address_picker.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_address_picker.onSaveInstanceState(outState)
    }

    // Cancelling the task stops its onPostExecute from touching views after the activity is torn
    // down.
    override fun onDestroy() {
        super.onDestroy()
        mPoiSearchAsync?.cancel(true)
        map_address_picker.onDestroy()
    }

    // These four sizes start in dp and are converted to pixels in place by initPage. Running that
    // conversion twice would scale them again.
    private var mMarginSmall = 2//收缩状态的底部距离
    private var mMarginLarge = 5//放大状态的底部距离
    private var mWidthSmall = 4//收缩状态的阴影宽度
    private var mWidthLarge = 20//放大状态的阴影宽度
    // Shadow height is width times this ratio; for example, a 20 px wide shadow gets (20 *
    // 0.5).toInt() = 10 px of height.
    private var mShadowRatio = 0.5f//阴影高宽比

    // Sets up the toolbar, the map, the search box, the city switcher and load-more. It then
    // starts locating; the loading dialog stays open until initCamera runs.
    override fun initPage() {
        //尺寸换算为像素
        mMarginSmall = DensityUtil.dip2px375(this, mMarginSmall)
        mMarginLarge = DensityUtil.dip2px375(this, mMarginLarge)
        mWidthLarge = DensityUtil.dip2px375(this, mWidthLarge)
        mWidthSmall = DensityUtil.dip2px375(this, mWidthSmall)

        //toolbar
        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_title.text = "选择地址"

        //初始化地图
        if (aMap == null) {
            aMap = map_address_picker.map
        }
        // Zoom buttons are hidden, so zooming is by gesture only.
        aMap?.uiSettings!!.isZoomControlsEnabled = false
        // The touch listener is attached only after the map has loaded, so the shadow animation
        // cannot start earlier.
        aMap?.addOnMapLoadedListener {
            //压扁虚拟点阴影
            aMap?.addOnMapTouchListener {
                // On press, the shadow under the centre pin grows in width, height and bottom
                // margin over 200 ms, and on release it plays back. Other actions, such as MOVE,
                // leave it as it is.
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val view: View = view_map_shadow
                        val wrapper = AnimationView(view)
                        val animatorW = ObjectAnimator.ofInt(wrapper, "width", mWidthSmall, mWidthLarge)
                        val animatorH = ObjectAnimator.ofInt(wrapper, "height", (mWidthSmall * mShadowRatio).toInt(), (mWidthLarge * mShadowRatio).toInt())
                        val animatorM = ObjectAnimator.ofInt(wrapper, "marginBottom", mMarginSmall, mMarginLarge)
                        val animatorSet = AnimatorSet()
                        animatorSet.duration = 200
                        animatorSet.playTogether(animatorW, animatorH, animatorM)
                        animatorSet.start()
                    }
                    MotionEvent.ACTION_UP -> {
                        val view: View = view_map_shadow
                        val wrapper = AnimationView(view)
                        val animatorW = ObjectAnimator.ofInt(wrapper, "width", mWidthLarge, mWidthSmall)
                        val animatorH = ObjectAnimator.ofInt(wrapper, "height", (mWidthLarge * mShadowRatio).toInt(), (mWidthSmall * mShadowRatio).toInt())
                        val animatorM = ObjectAnimator.ofInt(wrapper, "marginBottom", mMarginLarge, mMarginSmall)
                        val animatorSet = AnimatorSet()
                        animatorSet.duration = 200
                        animatorSet.playTogether(animatorW, animatorH, animatorM)
                        animatorSet.start()
                    }
                }
            }
        }

        //监听移动
        aMap?.addOnCameraChangeListener(this)

        //点击回到我的位置按钮
        iv_location_btn.clickDelay {
            // Does nothing until nowLocation is known; zoom 17 matches initCamera.
            nowLocation?.run {
                aMap?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(this.latitude, this.longitude), 17f, 0f, 0f)))
            }
        }

        // Dismissed in initCamera, which runs either right away or inside the location callback.
        showLoadingDialog()

        //设置初始位置、添加虚拟定位点
        if (intent.hasExtra(EXTRA_LOCATION_KEY) && intent.hasExtra(EXTRA_CITY_KEY)) {
            //从外面拿数据
            XiaoZhuoApplication.getAddress({
                mLocation = LatLonPoint(it.latitude, it.longitude)
                mLocationCity = it.city
            })
            // With extras, the map is centred on the passed point at once. The fix above only
            // fills mLocation and mLocationCity, which are used for distances and the city picker.
            nowLocation = intent.getParcelableExtra(EXTRA_LOCATION_KEY)
            tv_address_picker_city.text = intent.getStringExtra(EXTRA_CITY_KEY)
            initCamera()
        } else {
            //定位
            XiaoZhuoApplication.getAddress({
                // Without extras, the city label, both locations and the camera all wait for this
                // fix.
                tv_address_picker_city.text = it.city
                nowLocation = LatLonPoint(it.latitude, it.longitude)
                mLocation = nowLocation
                mLocationCity = it.city
                initCamera()
            })
        }

        //取消搜索
        tv_address_picker_cancel.clickDelay {
            cancelSearch()
        }

        //搜索时的遮罩
        view_address_picker_mask.clickDelay {
            cancelSearch()
        }

        // Runs on every layout pass. After 200 ms, if the keyboard is showing and the window has
        // focus, it enters FULL mode and shows the cancel button and mask. Hiding the keyboard
        // does not leave FULL; only cancelSearch does.
        cl_address_map.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                cl_address_map.postDelayed({
                    if (SoftKeyboardUtils.isSoftShowing(this@AddressPickerActivity, cl_address_map)
                            && this@AddressPickerActivity.hasWindowFocus()) {
                        mCurrentSearchType = SearchType.FULL
                        tv_address_picker_cancel.visibility = View.VISIBLE
                        view_address_picker_mask.visibility = View.VISIBLE
                    }
                }, 200)
            }
        }
        )

        et_address_picker_search.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                tv_no_data.visibility = View.GONE
                // Blank text cancels the running search and empties the current adapter instead of
                // querying.
                if (s.isNullOrBlank()) {
                    mPoiSearchAsync?.cancel(true)
                    updateAdapter(mutableListOf())
                    fl_address_picker_all.visibility = View.GONE
                    rl_search_loading.visibility = View.GONE
                    fl_address_picker_all.visibility = View.GONE
                } else {
                    val searchKey = s.toString().trim()
                    // Old rows are cleared before the new query so they do not show under the new
                    // key. The page is reset to 1 so that the first result replaces the list.
                    updateAdapter(mutableListOf())
                    tv_loading.text = "正在搜索“$searchKey”"
                    rl_search_loading.visibility = View.VISIBLE
                    fl_address_picker_all.visibility = View.VISIBLE
                    currentPageFull = 1
                    nowSearchKey = s.toString().trim()
                    // The task ignores its argument and reads nowSearchKey and currentPageFull, so
                    // both must be set before this call.
                    doSearchQuery()
                }
            }
        })

        //切换城市
        ll_address_picker_city.clickDelay {
            // Closes the keyboard before the city picker opens over it.
            if (currentFocus != null) {
                val inputMethodManager = this@AddressPickerActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(this@AddressPickerActivity.currentFocus!!.windowToken, 0)
            }
            CityPicker
                    .from(this@AddressPickerActivity)
                    .enableAnimation(true)
                    .setAnimationStyle(R.style.DefaultCityPickerAnimation)
                    .setOnPickListener(object : OnPickListener {
                        override fun onCancel() {

                        }

                        override fun onPick(position: Int, data: City) {
                            // Picking a different city while a full search is open cancels the
                            // search, since its results are limited to the old city. Picking the
                            // same city keeps them.
                            if (data.name != tv_address_picker_city.text && mCurrentSearchType == SearchType.FULL) {
                                cancelSearch()
                            }
                            tv_address_picker_city.text = data.name
                        }

                        override fun onLocate() {
                            // Without a cached city, the picker waits for a new fix. Otherwise
                            // mLocationCity is passed as both city and province.
                            if (mLocationCity == null) {
                                XiaoZhuoApplication.getAddress({
                                    CityPicker.from(this@AddressPickerActivity)
                                            .locateComplete(LocatedCity(it.city, it.province, "0"))
                                })
                            } else {
                                //定位
                                CityPicker.from(this@AddressPickerActivity)
                                        .locateComplete(LocatedCity(mLocationCity, mLocationCity, "0"))
                            }
                        }

                    })
                    .show()
        }

        // Pull-to-refresh is off. Load-more fetches the next page, using the currentPageFull that
        // the previous result advanced.
        refresh_address_full.setEnableRefresh(false)
        refresh_address_full.setOnLoadMoreListener {
            doSearchQuery()
        }


    }

    // Requires nowLocation to be set; it also adds a new pin marker on every call.
    private fun initCamera() {
        aMap?.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(LatLng(nowLocation!!.latitude, nowLocation!!.longitude), 17f, 0f, 0f)))
        addLocationMarker(LatLng(nowLocation!!.latitude, nowLocation!!.longitude))
        dismissLoadingDialog()
    }

    //搜索
    private fun doSearchQuery() {
        // Cancelling first keeps a slower, earlier page from being appended after a newer query.
        mPoiSearchAsync?.cancel(true)
        mPoiSearchAsync = PoiSearchAsync()
        mPoiSearchAsync!!.execute(et_address_picker_search.text.toString())
    }

    // Runs searchPOI and the distance calculation synchronously in the background, then merges the
    // page into searchFullPoiList on the main thread.
    inner class PoiSearchAsync : AsyncTask<String, Void, List<PoiItem>>() {
        /**
         * This is the count the service returned before the province filter. onPostExecute
         * compares it with the page size of 15, so filtered-out items do not end paging early.
         */
        private var rawCount = 0
        /**
         * Set by any exception in doInBackground; onPostExecute then skips the merge entirely.
         */
        private var failed = false
        override fun doInBackground(vararg params: String?): List<PoiItem> {
            val pageList = mutableListOf<PoiItem>()
            try {
                // 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域(空字符串代表全国)
                val query = PoiSearch.Query(nowSearchKey, "", tv_address_picker_city.text.toString())
                // 设置每页最多返回多少条poiitem
                query.pageSize = 15
                // 设置查询页码
                query.pageNum = currentPageFull
                // 只在所选城市内搜索
                query.cityLimit = true
                val manager = DistanceSearch(this@AddressPickerActivity)
                val poiSearch = PoiSearch(this@AddressPickerActivity, query)
                val poiResult = poiSearch.searchPOI()
                // A result belonging to another query object is ignored, and the page comes back
                // empty.
                if (poiResult?.query != null && poiResult.query == query) {
                    // 取得搜索到的poiitems有分页数据
                    poiResult.pois.let {
                        pageList.addAll(it)
                        rawCount = pageList.size
                    }
                    if (pageList.isNotEmpty()) {
                        // One origin is added per POI in list order, so distanceResults[index]
                        // lines up with pageList[index].
                        val query = DistanceSearch.DistanceQuery()
                        val latPonitList = mutableListOf<LatLonPoint>()
                        for (poiItem in pageList) {
                            val latPoint = poiItem.latLonPoint
                            latPonitList.add(latPoint)
                            // 地址描述过长时通过反射清空
                            if (poiItem.snippet.length > 50) {
                                try {
                                    val declaredField = PoiItem::class.java.getDeclaredField("i")
                                    declaredField.isAccessible = true
                                    declaredField.set(poiItem, "")
                                } catch (e: java.lang.NoSuchFieldException) {
                                }
                            }
                        }
                        query.origins = latPonitList
                        // Distances are measured to the located position when it is known,
                        // otherwise to the current map centre.
                        query.destination = mLocation ?: LatLonPoint(aMap!!.cameraPosition.target.latitude, aMap!!.cameraPosition.target.longitude)
                        query.type = 0
                        val distanceResult = manager.calculateRouteDistance(query)
                        if (distanceResult != null && distanceResult.distanceQuery != null) {
                            pageList.forEachIndexed { index, poiItem ->
                                val distanceItem = distanceResult.distanceResults[index]
                                // The distance is truncated by toInt; for example, 1234.8 becomes
                                // 1234.
                                poiItem.distance = distanceItem.distance.toInt()
                            }
                        }
                        // Removal comes after the distances are assigned, so the index pairing
                        // above still holds. POIs with a null or empty province are dropped from
                        // the page.
                        val iterator = pageList.iterator()
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (item.provinceName == null || item.provinceName.isEmpty()) {
                                iterator.remove()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Whatever was collected is still returned, but failed makes onPostExecute discard
                // it.
                e.printStackTrace()
                failed = true
            }
            return pageList
        }

        override fun onPostExecute(result: List<PoiItem>) {
            // On failure the page number is not advanced, so the next load-more retries the same
            // page.
            if (failed) {
                rl_search_loading.visibility = View.GONE
                refresh_address_full.finishLoadMore()
                return
            }
            // A raw page of 15 leaves load-more enabled, while a raw page of 9 marks that there is
            // no more data.
            if (rawCount < 15) {
                refresh_address_full.finishLoadMoreWithNoMoreData()
            } else {
                refresh_address_full.resetNoMoreData()
            }
            rl_search_loading.visibility = View.GONE
            // The first page replaces any earlier results; later pages append to them.
            if (currentPageFull == 1) {
                searchFullPoiList.clear()
            }
            currentPageFull += 1
            searchFullPoiList.addAll(result)

            // The empty message depends on the accumulated list, not on this page alone.
            tv_no_data.visibility = if (searchFullPoiList.isEmpty()) View.VISIBLE else View.GONE
            updateAdapter(searchFullPoiList)
        }
    }

    // Clearing the text also runs the watcher's blank branch. The full list is emptied while the
    // mode is still FULL, and only then does the mode return to BOTTOM, so the bottom list keeps
    // its nearby POIs.
    fun cancelSearch() {
        if (currentFocus != null) {
            val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(this!!.currentFocus!!.windowToken, 0)
        }
        et_address_picker_search.text.clear()
        tv_address_picker_cancel.visibility = View.GONE
        view_address_picker_mask.visibility = View.GONE
        fl_address_picker_all.visibility = View.GONE
        tv_no_data.visibility = View.GONE
        updateAdapter(mutableListOf())
        currentPageFull = 1
        mCurrentSearchType = SearchType.BOTTOM
    }

    // The marker is anchored at its centre and gets its position after being added.
    private fun addLocationMarker(location: LatLng) {
        val aMarker = aMap!!.addMarker(MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_location))
        )
        aMarker.position = location
    }


    // Each adapter is created lazily on first use and wired to its RecyclerView. Later calls swap
    // in poiList and key and refresh it. In FULL mode this also ends any load-more spinner.
    private fun updateAdapter(data: List<PoiItem>) {
        if (mCurrentSearchType == SearchType.FULL) {
            refresh_address_full.finishLoadMore()
        }
        val addressPickerAdapter = if (mCurrentSearchType == SearchType.FULL) mFullAdapter else mBottomAdapter
        if (addressPickerAdapter == null) {
            if (mCurrentSearchType == SearchType.FULL) {
                mFullAdapter = AddressPickerAdapter(this, mCurrentSearchType, object : AddressPickerAdapter.OnPoiConfirmListener {
                    override fun onPoiConfirm(poiItem: PoiItem) {
                        confirmAndDismiss(poiItem)
                    }
                })
                // The full adapter gets the key on creation, but the bottom one does not. Later
                // updates set the key on both.
                mFullAdapter!!.poiList = data
                rv_address_picker_all.layoutManager = LinearLayoutManager(this)
                rv_address_picker_all.adapter = mFullAdapter
                mFullAdapter!!.key = nowSearchKey
            } else {
                mBottomAdapter = AddressPickerAdapter(this, mCurrentSearchType, object : AddressPickerAdapter.OnPoiConfirmListener {
                    override fun onPoiConfirm(poiItem: PoiItem) {
                        confirmAndDismiss(poiItem)
                    }
                })
                mBottomAdapter!!.poiList = data
                rv_address_picker_bottom.layoutManager = LinearLayoutManager(this)
                rv_address_picker_bottom.adapter = mBottomAdapter
            }
        } else {
            addressPickerAdapter.poiList = data
            addressPickerAdapter.key = nowSearchKey
            addressPickerAdapter.notifyDataSetChanged()
            // Only the bottom list jumps back to the top on new data.
            if (mCurrentSearchType == SearchType.BOTTOM) {
                //默认回到顶部
                rv_address_picker_bottom.scrollToPosition(0)
            }
        }
    }

    override fun onCameraChange(p: CameraPosition) {

    }

    // Each time the map stops moving, this shows the loader and hides the list. It then requests
    // reverse geocoding of the centre within a radius of 1000 with extensions "all", and
    // onRegeocodeSearched reads the result's pois.
    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        tv_no_data_bottom.visibility = View.GONE
        lv_loading_pic.visibility = View.VISIBLE
        rv_address_picker_bottom.visibility = View.GONE
        val latLonPoint = LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude)
        if (geocodeSearch == null) {
            geocodeSearch = GeocodeSearch(this)
        }
        // A single GeocodeSearch is reused, with its listener reattached on every call.
        geocodeSearch!!.setOnGeocodeSearchListener(this)
        // A new query object per move lets onRegeocodeSearched recognise stale replies by
        // comparing them with ==.
        regeocodeQuery = RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP)
        regeocodeQuery!!.setExtensions("all")
        geocodeSearch!!.getFromLocationAsyn(regeocodeQuery)
    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result?.regeocodeAddress?.pois == null || result == null) return
            if (result.regeocodeQuery == regeocodeQuery) {
                // Copies province, city and district from the address onto each POI, so nearby
                // items carry the same fields as search results.
                result.regeocodeAddress.pois.forEach {
                    it.provinceName = result.regeocodeAddress.province
                    it.cityName = result.regeocodeAddress.city
                    it.adName = result.regeocodeAddress.district
                }
                // 地址描述过长时通过反射清空
                result.regeocodeAddress.pois.forEach {
                    if (it.snippet.length > 50) {
                        try {
                            val declaredField = PoiItem::class.java.getDeclaredField("i")
                            declaredField.isAccessible = true
                            declaredField.set(it, "")
                        } catch (e: java.lang.NoSuchFieldException) {
                            //ignore
                        }
                    }
                }
                // An empty POI list shows the bottom no-data message but still replaces the
                // adapter's rows.
                tv_no_data_bottom.visibility = if (result.regeocodeAddress.pois.isEmpty()) View.VISIBLE else View.GONE
                updateAdapter(result.regeocodeAddress.pois)
                lv_loading_pic.visibility = View.GONE
                rv_address_picker_bottom.visibility = View.VISIBLE
            }
        } else {
            // A failed code shows no-data and leaves the list hidden, with its old rows still
            // inside.
            lv_loading_pic.visibility = View.GONE
            tv_no_data_bottom.visibility = View.VISIBLE
        }
    }

    /**
     * 确定
     */
    private fun confirmAndDismiss(poiItem: PoiItem) {
        // The PoiItem is passed as a Parcelable extra, and finish follows at once.
        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_ADDRESS_KEY, poiItem))
        finish()
    }

    override fun getLifecycleObserver(): LifecycleObserver? {
        return null
    }
}

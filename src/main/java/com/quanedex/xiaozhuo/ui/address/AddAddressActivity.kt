/*
 * Screen for adding a new delivery address or editing an existing one, chosen by the "type" extra,
 * where "1" means add and any other value means edit. initPage reads the intent extras, fills the
 * form from an optional AddressItem, and wires the observers, watchers and click handlers. A
 * region is picked in AddressPickerActivity, and onActivityResult copies its province, city,
 * district, coordinates and POI text into fields that the save handler later turns into an
 * AddressItem. Saving sends a create or update through AddAddressViewModel, and the LiveData
 * observers then post the saved item on EventBus and either finish or show a toast.
 */
package com.quanedex.xiaozhuo.ui.address

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.quanedex.framework.base.BaseActivity
import com.quanedex.framework.ui.commondialog.CommonDialog
import com.quanedex.framework.util.BitmapUtil
import com.quanedex.framework.util.ToastUtil
import com.quanedex.framework.util.clickDelay
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.ui.address.addresspicker.AddressPickerActivity
import com.quanedex.xiaozhuo.ui.address.bean.AddressItem
import com.quanedex.xiaozhuo.utils.TextWatcherImpl

import java.util.regex.Matcher
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.add_address_activity.*

import org.greenrobot.eventbus.EventBus

class AddAddressActivity : BaseActivity() {
    private lateinit var mViewModel: AddAddressViewModel
    /**
     * Coordinates and POI text for the chosen spot, filled from an existing address or the picker
     * result. A non-empty mLat makes save send coordinates and makes the picker open at this
     * point.
     */
    private var mLat: String? = null
    private var mLon: String? = null
    private var mStreet: String? = null
    private var mAddressTitle:String? = null
    /**
     * Becomes true only after the user taps the default switch, so a newly created address is
     * marked default or not only when the switch was actually touched.
     */
    private var isClick: Boolean = false

    /**
     * Rebuilt on every save tap; the update and create observers read it, so they must only fire
     * after a save has assigned it, or the lateinit read throws.
     */
    private lateinit var addressData: AddressItem

    //确认订单区分
    private var confirmType: Int = 0

    /**
     * Region parts sent with the address; save refuses to run while sprovince or scity is empty.
     */
    private var sprovince: String = ""
    private var scity: String = ""
    private var sarea: String = ""
    private var type: String = ""
    private lateinit var commonDialog: CommonDialog


    override fun getViewPage(): Int {
        return R.layout.add_address_activity
    }

    /**
     * mViewModel is lateinit and is only assigned in initPage, so reading this before initPage has
     * run throws.
     */
    override fun getLifecycleObserver(): LifecycleObserver? {
        return mViewModel
    }

    override fun initPage() {
        hideSoftInputOutsideEditText()
        mViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )[AddAddressViewModel::class.java]
        mViewModel.finishFlag.observe(this, Observer {
            finish()
        })
        mViewModel.showLoadingFlag.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
        mViewModel.toastString.observe(this, Observer {
            showToast(it)
        })
        // An update reply either ends the screen, when it was opened from order confirmation, or
        // keeps it open with a toast; in both cases the saved item is broadcast.
        mViewModel.updateAddressData.observe(this, Observer {
            if (confirmType == AddressListActivity.ORDER_CONFIRM_ADDRESS_TYPE) {
                addressData.isFinish = true
                finish()
            } else {
                addressData.isFinish = false
                ToastUtil.show(this@AddAddressActivity, "保存成功");
            }
            EventBus.getDefault().post(addressData)
        })

        mViewModel.orderType = intent.getIntExtra("order_type", 0);

        // After a create, the new address_id is needed both to set the default flag and to let
        // receivers of the EventBus post know which record was made.
        mViewModel.crerteAddressData.observe(this, Observer {
            if (isClick) {
                if (switch_address.isChecked) {
                    it?.data?.let {
                        it.address_id?.let { it1 ->
                            mViewModel.requestDefaultAddress(
                                it1,
                                1
                            )
                        }
                    }
                } else {
                    it?.data?.let {
                        it.address_id?.let { it1 ->
                            mViewModel.requestDefaultAddress(
                                it1,
                                0
                            )
                        }
                    }
                }
            }
            // Copies the server id into the broadcast item; a null reply leaves the id null.
            addressData.address_id = it?.data?.address_id

            if (confirmType == AddressListActivity.ORDER_CONFIRM_ADDRESS_TYPE) {
                addressData.isFinish = true
                finish()
            } else {
                addressData.isFinish = false
                ToastUtil.show(this@AddAddressActivity, "添加地址成功");
            }
            EventBus.getDefault().post(addressData)
        })

        // Without a "type" extra the mode is unknown, so the screen closes before any view is
        // touched.
        if (intent.getStringExtra("type") == null) {
            finish()
            return
        }
        type = intent.getStringExtra("type") as String

        mViewModel.orderType = intent.getIntExtra("order_type", 0);

        confirmType = intent.getIntExtra("confirmType", 0)

        var address: AddressItem? = null


        if (intent.getSerializableExtra("address") != null) {
            address = intent.getSerializableExtra("address") as AddressItem

        }

        address?.let {


            // Undoes how save composes street as "street title+room": the POI title and the
            // trailing room number are cut out so that only the base street is left. For example,
            // "Road 5 Plaza12A" with title "Plaza" and room "12A" becomes "Road 5 ".
            if (!it.title.isNullOrEmpty() && it.street!!.contains(it.title!!)) {
                it.street = it.street!!.replace(it.title!!, "")
                it.street = it.street!!.removeSuffix(it.room_number ?: "")
            }


        }

        common_toolbar.navigationIcon = BitmapUtil.getNavigationIcon(this)
        common_toolbar.setBackgroundColor(Color.WHITE)
        common_toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_common_toolbar_subtitle.visibility = View.GONE
        tv_common_toolbar_function.text = "保存"
        // The delete action is hidden in add mode and whenever the screen was opened from order
        // confirmation.
        if (confirmType == AddressListActivity.ORDER_CONFIRM_ADDRESS_TYPE) {
            tv_address_detete.visibility = View.GONE
        } else {
            if (type == "1") {
                tv_address_detete.visibility = View.GONE
            } else {
                tv_address_detete.visibility = View.VISIBLE
            }
        }
        // In add mode, Save starts grey and each of the three watchers below turns it to the main
        // colour as soon as its field has text. It goes back to grey only when that field is
        // cleared and the other two fields plus the region are also empty.
        if (type == "1") {
            switch_address.isChecked = false
            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_999999))
            tv_common_toolbar_title.text = "添加地址"
            et_address_phone.addTextChangedListener(object : TextWatcherImpl() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s.toString().isNotEmpty()) {
                        tv_common_toolbar_function.setTextColor(resources.getColor(R.color.main_color))
                    } else {
                        if (TextUtils.isEmpty(et_address_name.text.toString())
                            && TextUtils.isEmpty(et_address_street.text.toString())
                            && TextUtils.isEmpty(tv_address_region.text.toString())
                        ) {
                            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_999999))
                        }
                    }
                }
            })
            et_address_street.addTextChangedListener(object : TextWatcherImpl() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s.toString().isNotEmpty()) {
                        tv_common_toolbar_function.setTextColor(resources.getColor(R.color.main_color))
                    } else {
                        if (TextUtils.isEmpty(et_address_name.text.toString())
                            && TextUtils.isEmpty(et_address_phone.text.toString())
                            && TextUtils.isEmpty(tv_address_region.text.toString())
                        ) {
                            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_999999))
                        }
                    }
                }
            })
            et_address_name.addTextChangedListener(object : TextWatcherImpl() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    if (s.toString().isNotEmpty()) {
                        tv_common_toolbar_function.setTextColor(resources.getColor(R.color.main_color))
                    } else {
                        if (TextUtils.isEmpty(et_address_street.text.toString())
                            && TextUtils.isEmpty(et_address_phone.text.toString())
                            && TextUtils.isEmpty(tv_address_region.text.toString())
                        ) {
                            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.common_999999))
                        }
                    }
                }
            })
            tv_address_region_sub.visibility = View.GONE
        } else {
            switch_address.isChecked = address?.is_default == 1
            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.main_color))
            tv_common_toolbar_title.text = "编辑地址"

            // 手机号按 3-4-4 插入空格显示
            var mobileStr = StringBuilder()
            // Shows the stored number in 3-4-4 groups. If a space sits anywhere other than index 3
            // or 8, the raw string is used unchanged. Otherwise a space is inserted before the 4th
            // and 9th characters, so "13800138000" becomes "138 0013 8000". An input that is
            // already grouped keeps its spaces, because the appended character is then a space.
            for (i in address?.mobile?.indices!!) {
                if (i != 3 && i != 8 && address?.mobile!![i] == ' ') {
                    mobileStr = StringBuilder(address?.mobile!!)
                    break
                }
                mobileStr.append(address?.mobile!![i])
                if (mobileStr.length == 4 || mobileStr.length == 9) {
                    val c = mobileStr[mobileStr.length - 1]
                    if (c != ' ') { // 这里判断是否是空格
                        mobileStr.insert(mobileStr.length - 1, ' ')
                    }
                }
            }

            et_address_phone.setText(mobileStr)
            et_address_name.setText(address?.receiver)
            // Without coordinates, the whole region plus street goes in the main line. With
            // coordinates, the POI title is the main line and the region goes in the sub line.
            // City is skipped when it equals the province, so the same name is not shown twice.
            if (address?.latitude.isNullOrEmpty()) {
                tv_address_region_sub.visibility = View.GONE
                tv_address_region.text = StringBuilder().apply {
                    append(address?.province)
                    append(if(address?.city == address?.province) "" else address?.city)
                    append(address?.district)
                    append(address?.street)
                }.toString()
            } else {
                tv_address_region_sub.visibility = View.VISIBLE
                tv_address_region_sub.text = StringBuilder().apply {
                    append(address?.province)
                    append(if(address?.city == address?.province) "" else address?.city)
                    append(address?.district)
                    append(address?.street)
                }.toString()
                tv_address_region.text = address?.title

                mLat = address?.latitude
                mLon = address?.longitude
                mStreet = address?.street
                mAddressTitle = address?.title
            }
            // The street field actually holds the room number in edit mode, and save reads it back
            // as room_number.
            et_address_street.setText(address?.room_number)
            sprovince = address?.province!!
            scity = address?.city!!
            sarea = address?.district!!
        }

        // The callback is stored before the two location permissions are registered and requested,
        // so it runs once they are granted. If no coordinates are known yet the picker opens
        // empty; otherwise it opens at the saved point inside scity.
        cl_address_region.clickDelay {
            permissionCallBack = object : BaseActivity.PermissionCallBack {
                override fun callBack() {
                    if (mLat.isNullOrEmpty()) {
                        AddressPickerActivity.openForResultNoData(this@AddAddressActivity)
                    } else {
                        AddressPickerActivity.openForResult(
                            this@AddAddressActivity,
                            LatLonPoint(mLat!!.toDouble(), mLon!!.toDouble()),
                            scity
                        )
                    }
                }

            }

            setPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                "请到设置中开启${XiaoZhuoApplication.app_name}定位权限"
            )
            setPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                "请到设置中开启${XiaoZhuoApplication.app_name}定位权限"
            )
            requestPermissions()


        }
        // Validates name, then phone, then region, and stops at the first failure with a toast.
        // The phone check only tests that something is left after whitespace is removed.
        tv_common_toolbar_function.clickDelay {
            if (et_address_name.text.toString().trim() == "") {
                ToastUtil.show(this@AddAddressActivity, "请输入姓名")
                return@clickDelay
            }
            if (replaceBlank(et_address_phone.text.toString().trim()) == "") {
                ToastUtil.show(this@AddAddressActivity, "请输入正确手机号")
                return@clickDelay
            }
            if (TextUtils.isEmpty(et_address_name.text.toString().trim())) {
                ToastUtil.show(this@AddAddressActivity, "请输入姓名");
                return@clickDelay
            }
            if (sprovince == "" || scity == "") {
                ToastUtil.show(this@AddAddressActivity, "请选择地址")
                return@clickDelay
            } else {
                showLoadingDialog()
                // Starts from the original street, or an empty string when adding. When
                // coordinates exist, street is rebuilt as "base title+room", the form that
                // initPage strips again when the address is edited.
                addressData = AddressItem()
                addressData.receiver = et_address_name.text.toString()
                addressData.mobile = replaceBlank(et_address_phone.text.toString())
                addressData.street = address?.street ?: ""
                addressData.room_number = et_address_street.text.toString()
                addressData.province = sprovince
                addressData.city = scity
                addressData.district = sarea
                if (!mLat.isNullOrEmpty()) {
                    addressData.latitude = mLat
                    addressData.longitude = mLon
                    addressData.title = mAddressTitle
                    addressData.street =
                        "${mStreet ?: ""} ${mAddressTitle ?: ""}${et_address_street.text.toString()}"
                    addressData.room_number = et_address_street.text.toString()
                }
                // Add mode waits for the create reply to obtain an id before it sets the default
                // flag. Edit mode already has the id, so it sends the update and the default
                // request at once, without waiting for either reply.
                if (type == "1") {
                    mViewModel.requestCrerateAddress(addressData)
                } else {
                    addressData.address_id = address?.address_id!!
                    mViewModel.updateCrerateAddress(addressData, address?.address_id!!)

                    if (switch_address.isChecked) {
                        mViewModel.requestDefaultAddress(address?.address_id!!, 1)
                    } else {
                        mViewModel.requestDefaultAddress(address?.address_id!!, 0)
                    }
                }
            }
        }

        // Only records that the switch was touched; its checked state is read later, when the
        // create reply arrives.
        switch_address.clickDelay {
            isClick = true
        }

        // The dialog is rebuilt on each tap and kept in a field so that both button listeners can
        // dismiss it. Confirm passes confirmType along with the id to the delete request.
        tv_address_detete.clickDelay {
            commonDialog = CommonDialog.Builder(this@AddAddressActivity)
                .title("确认删除地址吗？", resources.getColor(R.color.common_333333), true)
                .content("地址被删除后，将无法恢复。", resources.getColor(R.color.common_333333))
                .leftBtn(
                    "取消",
                    resources.getColor(R.color.common_666666),
                    resources.getColor(R.color.white),
                    View.OnClickListener {
                        commonDialog.dismiss()
                    })
                .rightBtn(
                    "确认",
                    resources.getColor(R.color.main_color),
                    resources.getColor(R.color.white),
                    View.OnClickListener {
                        commonDialog.dismiss()
                        showLoadingDialog()
                        mViewModel.requestDeleteAddress(address?.address_id!!, confirmType)
                    })
                .build()
            commonDialog.show()
        }


        // Keeps the phone text in 3-4-4 form while typing. Calling setText here fires this watcher
        // again, but the second pass rebuilds an identical string and returns without calling
        // setText, so it does not loop.
        et_address_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty()) return
                val sb = StringBuilder()
                for (i in s.indices) {
                    // A space at any index other than 3 or 8 means the text is not in the expected
                    // form, so it is left untouched.
                    if (i != 3 && i != 8 && s[i] == ' ') {
                        return
                    } else {
                        sb.append(s[i])
                        if (sb.length == 4 || sb.length == 9) {
                            val c = sb[sb.length - 1]
                            if (c != ' ') { // 这里判断是否是空格
                                sb.insert(sb.length - 1, ' ')
                            }
                        }
                    }
                }
                // Cursor position after reformatting starts one past the edit point. If that spot
                // now holds a space, it moves forward on insert and back on delete; otherwise a
                // one-character delete moves it back one. For example, typing the 4th digit gives
                // s="1380", start=3, before=0. That becomes "138 0", and since sb[3] is a space
                // the index rises to 5, just after the new digit.
                if (sb.toString() != s.toString()) {
                    var index = start + 1
                    if (sb[start] == ' ') {
                        if (before == 0) { // 判断是删除还是添加
                            index++
                        } else {
                            index--
                        }
                    } else {
                        if (before == 1) {
                            index--
                        }
                    }
                    et_address_phone.setText(sb.toString())
                    et_address_phone.setSelection(index)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    /**
     * The pattern can match an empty string, so find() succeeds on any input and replaceAll strips
     * all whitespace: "138 0013 8000" becomes "13800138000". A null input returns an empty string.
     */
    private fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            val p: Pattern = Pattern.compile("\\s*|\t|\r|\n")
            val m: Matcher = p.matcher(str)
            if (m.find()) {
                dest = m.replaceAll("")
            }
        }
        return dest
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result that has data is used. The PoiItem replaces the region,
        // the coordinates, the base street (taken from the trimmed snippet) and the title that
        // save will combine.
        if (requestCode == AddressPickerActivity.REQUEST_ADDRESS && resultCode == RESULT_OK && data != null) {
            val mPoiItem: PoiItem =
                data.getParcelableExtra("poi") as PoiItem
            sprovince = mPoiItem.provinceName
            // When the POI has no city name the province is used instead, which keeps scity
            // non-empty so that save's region check passes.
            scity =
                if (mPoiItem.cityName.isNullOrEmpty()) mPoiItem.provinceName else mPoiItem.cityName
            sarea = mPoiItem.adName
            mLat = mPoiItem.latLonPoint.latitude.toString()
            mLon = mPoiItem.latLonPoint.longitude.toString()
            mStreet = mPoiItem.snippet.trim()
            mAddressTitle = mPoiItem.title
            tv_address_region?.text = mAddressTitle
            tv_address_region_sub?.text = StringBuilder(mPoiItem.provinceName).apply {
                append(if(mPoiItem.cityName == mPoiItem.provinceName) "" else mPoiItem.cityName)
                append(mPoiItem.adName)
                append(mPoiItem.snippet)
            }.toString()
            tv_address_region_sub?.visibility = View.VISIBLE
            // A picked region counts as content, so Save switches to the active colour even if the
            // text fields are still empty.
            tv_common_toolbar_function.setTextColor(resources.getColor(R.color.main_color))
        }
    }
}

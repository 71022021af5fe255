/*
 * Tests the address screens under Robolectric against the server started once for the class. Each
 * test signs in with its own mobile, and shop.addressesOf reads that user's stored addresses from
 * the server as maps. The add helper fills AddAddressActivity and, when given a PoiItem, answers
 * the AddressPickerActivity start with a RESULT_OK intent carrying it, then saves. Checks cover
 * toasts, list rows and visibility on screen, as well as the stored fields.
 */
package com.quanedex.xiaozhuo.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.shop.ShopSteps.click
import com.quanedex.xiaozhuo.shop.ShopSteps.clickText
import com.quanedex.xiaozhuo.shop.ShopSteps.dialog
import com.quanedex.xiaozhuo.shop.ShopSteps.item
import com.quanedex.xiaozhuo.shop.ShopSteps.openStarted
import com.quanedex.xiaozhuo.shop.ShopSteps.shop
import com.quanedex.xiaozhuo.AppTest.started
import com.quanedex.xiaozhuo.shop.ShopSteps.toasted
import com.quanedex.xiaozhuo.ui.address.AddAddressActivity
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.address.addresspicker.AddressPickerActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The address book: list, add, edit, default, delete, and the map picker, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AddressTest {
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Before
    fun fresh() {
        // This is reset before each test, so an activity started in an earlier test is not taken
        // for this test's.
        ShopSteps.clearStarted()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /**
     * The list is opened with ADDRESS_LIST_TYPE. The same toolbar function id opens the add screen
     * here and saves on the add screen.
     */
    private fun addressList() = AppTest.open(AddressListActivity::class.java,
        Intent(app, AddressListActivity::class.java).putExtra("type", AddressListActivity.ADDRESS_LIST_TYPE))

    /** Adds an address through the add screen, its region as the map picker returns it */
    private fun add(list: AddressListActivity, name: String, phone: String, poi: PoiItem?): AddAddressActivity {
        click(list.findViewById(R.id.tv_common_toolbar_function))
        val add = openStarted(AddAddressActivity::class.java)
        add.findViewById<EditText>(R.id.et_address_name).setText(name)
        add.findViewById<EditText>(R.id.et_address_phone).setText(phone)
        // A null poi leaves the region unset, which is how the missing-address check is reached.
        if (poi != null) {
            click(add.findViewById(R.id.cl_address_region))
            // receiveResult delivers the picker's result to the add screen for the start the
            // region row made.
            shadowOf(add).receiveResult(started(AddressPickerActivity::class.java), Activity.RESULT_OK, Intent().putExtra("poi", poi))
        }
        click(add.findViewById(R.id.tv_common_toolbar_function))
        return add
    }

    private fun poi(title: String, snippet: String, province: String, city: String, district: String) =
        PoiItem("B0", LatLonPoint(31.23, 121.47), title, snippet).apply { provinceName = province; cityName = city; adName = district }

    @Test
    fun addAddressChecksItsFieldsThenSavesThePickedRegion() {
        val me = AppTest.signIn("13800000031")
        val list = addressList()
        runUntil { list.findViewById<View>(R.id.address_content).visibility == View.VISIBLE }
        // A name of a single space counts as empty. The fixes then go one field at a time: a name,
        // then a phone, then a region.
        val empty = add(list, " ", "", null)
        assertTrue(empty.findViewById<View>(R.id.cl_address_region).height > 0)
        runUntil { toasted("请输入姓名") }
        empty.findViewById<EditText>(R.id.et_address_name).setText("钱七")
        click(empty.findViewById(R.id.tv_common_toolbar_function))
        runUntil { toasted("请输入正确手机号") }
        empty.finish()
        val noRegion = add(list, "钱七", "13911112222", null)
        runUntil { toasted("请选择地址") }
        noRegion.finish()
        // The phone is typed with spaces and stored as 13911112222. As the user's first address,
        // it is stored as the default with id "501".
        val add = add(list, "钱七", "139 1111 2222", poi("人民广场", "人民大道120号", "上海市", "上海市", "黄浦区"))
        runUntil { add.isFinishing }
        runUntil { toasted("添加地址成功") }
        assertEquals(mapOf("address_id" to "501", "receiver" to "钱七", "mobile" to "13911112222", "province" to "上海市", "city" to "上海市",
            "district" to "黄浦区", "street" to "人民大道120号 人民广场", "is_default" to true), shop.addressesOf(me).single())
        val rows = addressList().findViewById<RecyclerView>(R.id.rv_address)
        runUntil { rows.adapter?.itemCount == 1 }
        assertEquals(rows.rootView.findViewById<View>(R.id.address_swiperefresh), rows.parent)
        assertFalse(rows.rootView.findViewById<View>(R.id.address_content).isShown)
        // The row shows "& ", then 上海市 once, the district and the street.
        assertEquals("& 上海市黄浦区人民大道120号 人民广场", item(rows, 0).findViewById<TextView>(R.id.tv_address_item_content).text.toString())
    }

    @Test
    fun addressListEditsAnAddressMakesAnotherTheDefaultAndDeletes() {
        val me = AppTest.signIn("13800000032")
        val list = addressList()
        runUntil { list.findViewById<View>(R.id.address_content).visibility == View.VISIBLE }
        add(list, "孙八", "13922223333", poi("西湖", "龙井路1号", "浙江省", "杭州市", "西湖区"))
        add(list, "周九", "13933334444", poi("天河城", "天河路208号", "广东省", "广州市", "天河区"))
        runUntil { shop.addressesOf(me).size == 2 }
        val rows = addressList().findViewById<RecyclerView>(R.id.rv_address)
        runUntil { rows.adapter?.itemCount == 2 }
        assertEquals("孙八", item(rows, 0).findViewById<TextView>(R.id.tv_address_item_name).text)
        // The second row is the second address added. The edit screen shows its phone grouped
        // 3-4-4.
        click(item(rows, 1).findViewById(R.id.img_edit_item_address))
        val edit = openStarted(AddAddressActivity::class.java)
        assertEquals("139 3333 4444", edit.findViewById<EditText>(R.id.et_address_phone).text.toString())
        edit.findViewById<EditText>(R.id.et_address_name).setText("周九九")
        // The switch makes this address the default, and the other one loses it.
        click(edit.findViewById(R.id.switch_address))
        click(edit.findViewById(R.id.tv_common_toolbar_function))
        runUntil { shop.addressesOf(me)[1]["is_default"] == true }
        assertEquals(listOf("周九九", false), listOf(shop.addressesOf(me)[1]["receiver"], shop.addressesOf(me)[0]["is_default"]))
        runUntil { toasted("保存成功") }
        // After the default is deleted, the remaining address is stored as the default again.
        click(edit.findViewById(R.id.tv_address_detete))
        clickText(dialog().window!!.decorView, "确认")
        runUntil { shop.addressesOf(me).size == 1 }
        assertEquals(listOf("孙八", true), listOf(shop.addressesOf(me)[0]["receiver"], shop.addressesOf(me)[0]["is_default"]))
    }

    @Test
    fun addressPickerSearchesWithTheMapSdkAndPicksACityOfTheAreaData() {
        AppTest.signIn("13800000033")
        val picker = AppTest.open(AddressPickerActivity::class.java)
        assertEquals("选择地址", picker.findViewById<TextView>(R.id.tv_common_toolbar_title).text)
        click(picker.findViewById(R.id.ll_address_picker_city))
        // The city list lives in the fragment tagged "CityPicker". Row 1 must be 上海市.
        val cities = picker.supportFragmentManager.findFragmentByTag("CityPicker")!!.view!!.findViewById<RecyclerView>(R.id.rv_city_picker)
        assertEquals("上海市", (item(cities, 1) as TextView).text)
        click(item(cities, 1))
        assertEquals("上海市", picker.findViewById<TextView>(R.id.tv_address_picker_city).text)
        picker.findViewById<EditText>(R.id.et_address_picker_search).setText("人民广场")
        // AMap's search service can't be reached from here: the search fails, and the loading
        // closes without claiming that nothing was found
        runUntil(30_000) { picker.findViewById<View>(R.id.rl_search_loading).visibility == View.GONE }
        // tv_no_data stays hidden when the search fails.
        assertEquals(View.GONE, picker.findViewById<View>(R.id.tv_no_data).visibility)
    }
}

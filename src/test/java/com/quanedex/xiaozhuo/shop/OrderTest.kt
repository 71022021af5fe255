/*
 * Runs Robolectric UI tests of the order screens against a local test server that starts once for
 * the whole class. Each test signs in with its own phone number and seeds data in one of two ways:
 * through the app's own models (the address, order and receive helpers, which wait on
 * ShopSteps.await) or through the server's shop state (notifyPaid, ship). It then opens a screen
 * from an Intent and drives it with ShopSteps clicks and waits. Finally it checks both the screen
 * text and what the server recorded: orders, stock, invoices.
 */
package com.quanedex.xiaozhuo.shop

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.app
import com.quanedex.xiaozhuo.AppTest.runFor
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.mine.Mine
import com.quanedex.xiaozhuo.shop.ShopSteps.click
import com.quanedex.xiaozhuo.shop.ShopSteps.await
import com.quanedex.xiaozhuo.shop.ShopSteps.clickText
import com.quanedex.xiaozhuo.shop.ShopSteps.dialog
import com.quanedex.xiaozhuo.shop.ShopSteps.find
import com.quanedex.xiaozhuo.shop.ShopSteps.item
import com.quanedex.xiaozhuo.shop.ShopSteps.openStarted
import com.quanedex.xiaozhuo.shop.ShopSteps.params
import com.quanedex.xiaozhuo.shop.ShopSteps.shop
import com.quanedex.xiaozhuo.AppTest.started
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.shop.ShopSteps.toasted
import com.quanedex.xiaozhuo.ui.address.AddressListActivity
import com.quanedex.xiaozhuo.ui.address.AddressModel
import com.quanedex.xiaozhuo.ui.address.bean.CrerateAddressBean
import com.quanedex.xiaozhuo.ui.invoice.InvoiceActivity
import com.quanedex.xiaozhuo.ui.main.Main2Activity
import com.quanedex.xiaozhuo.ui.order.DrinkOrderActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.drinkorderdetail.DrinkOrderDetailActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import com.quanedex.xiaozhuo.ui.order.OrderListActivity
import com.quanedex.xiaozhuo.ui.order.OrderModel
import com.quanedex.xiaozhuo.ui.order.bean.CreateOrderData
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailActivity
import com.quanedex.xiaozhuo.ui.order.orderdetail.OrderDetailModel
import com.quanedex.xiaozhuo.ui.order.pay.OrderHigoPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.OrderPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.pay.SmallClassPayDialogActivity
import com.quanedex.xiaozhuo.ui.order.orderdetail.Gateway
import com.quanedex.xiaozhuo.ui.order.orderdetail.PayModeData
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

/** Orders (confirm, create, list, detail, pay), addresses and invoices, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * The server and its shop state live for the whole class, so tests compare stock against a
     * value read earlier in the same test. Each test also signs in with a different number, so
     * that ordersOf(me).single() sees only that test's orders.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
        /**
         * The toast the tests wait for when a payment is handed to WeChat, which is not installed
         * under Robolectric.
         */
        const val NO_WECHAT = "目前您的微信版本过低或未安装微信，需要安装微信才能使用"
    }

    /**
     * Drains the queue of started activities, so started(...) in a test never returns an intent
     * left over from an earlier test.
     */
    @Before
    fun fresh() = ShopSteps.clearStarted()

    /** Stores an address through the app's model, as the add-address screen does */
    private fun address(receiver: String, province: String, city: String, district: String, street: String): String =
        await<CrerateAddressBean> { ModelManager.getModel(AddressModel::class.java).getCrerateAddress(params("receiver" to receiver,
            "mobile" to "13900000000", "province" to province, "city" to city, "district" to district, "street" to street), it) }.data!!.address_id!!

    /** Places an order through the app's model, as the confirm screens do */
    private fun order(skuItems: String, express: Int = 1, type: Int = 1): CreateOrderData =
        await<ResponseBean<CreateOrderData>> { ModelManager.getModel(OrderModel::class.java).getOrderCreate(params("buy_info_list" to skuItems,
            "order_type" to "$type", "express_type" to "$express"), it) }.data!!

    /**
     * Reads the text of the TextView with this id under the view; a missing id fails the test with
     * an exception rather than returning empty text.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun orderConfirmTakesAnotherAddressAndPlacesTheOrderWhichWaitsForPayment() {
        // The returned user id is the key the shop state uses for ordersOf.
        val me = AppTest.signIn("13800000021")
        // The first stored address is the one the confirm screen loads, which is why the test
        // waits for 张三. The second address's id is kept so the test can check that the order went
        // to it after the switch.
        address("张三", "浙江省", "杭州市", "西湖区", "文三路1号")
        val other = address("李四", "上海市", "上海市", "黄浦区", "南京路2号")
        // The same sku and quantity come to ¥69.00 through order() with express type 1 (see the
        // pay-dialog test), while with express_type 2 here the total and the payable are ¥79.00.
        val confirm = AppTest.open(OrderConfirmActivity::class.java, Intent(app, OrderConfirmActivity::class.java)
            .putExtra("sku_items", """[{"sku_id":"200101","quantity":1}]""").putExtra("express_type", 2))
        runUntil { text(confirm, R.id.tv_confirm_name) == "张三" }
        assertEquals("¥79.00", text(confirm, R.id.tv_confirm_total_price))
        // loaded: no reload label; the address shows once, and a tap on it opens the address list
        assertFalse(texts(confirm.window.decorView).contains("重新加载"))
        // A count of exactly one catches the address name being rendered twice.
        assertEquals(1, texts(confirm.window.decorView).count { it == "张三" })
        clickText(confirm.window.decorView, "张三")
        // The list intent is used twice: to build the list activity, and as the request that
        // receiveResult matches the list's result against.
        val pick = started(AddressListActivity::class.java)
        val list = openStarted(AddressListActivity::class.java, pick)
        // Tapping row 1 selects the second address; the name check below proves it was 李四.
        click(item(list.findViewById(R.id.rv_address), 1).findViewById(R.id.cl_address_item))
        // Activities built on their own do not pass results to each other under Robolectric, so
        // the list's result code and intent are handed to the confirm screen by hand.
        shadowOf(confirm).receiveResult(pick, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("李四", text(confirm, R.id.tv_confirm_name))
        // Stock is read just before placing the order, because other tests in the class also take
        // stock of 200101.
        val stock = shop.stock("200101")
        click(confirm.findViewById(R.id.tv_confirm_place_order))
        val pay = started(OrderPayDialogActivity::class.java)
        val placed = shop.ordersOf(me).single()
        // Status 1 is what this class treats as waiting for payment; the pay-dialog tests show it
        // stays 1 while no payment is notified.
        assertEquals(listOf<Any?>(1, other, "79.00"), listOf(placed["status"], placed["address_id"], placed["payable"]))
        assertEquals(stock - 1, shop.stock("200101"))
        assertTrue(pay.getStringExtra("pay_id")!!.isNotEmpty())
    }

    @Test
    fun ordersShortOfStockOfferTheRestOrRefuse() {
        val me = AppTest.signIn("13800000022")
        address("王五", "上海市", "上海市", "静安区", "愚园路3号")
        val confirm = AppTest.open(OrderConfirmActivity::class.java, Intent(app, OrderConfirmActivity::class.java)
            .putExtra("sku_items", """[{"sku_id":"200102","quantity":2},{"sku_id":"200201","quantity":1}]"""))
        runUntil { text(confirm, R.id.tv_confirm_name) == "王五" }
        click(confirm.findViewById(R.id.tv_confirm_place_order))
        // Asking for 2 of sku 200102 is more than it has in stock; in ShopTest the cart refuses to
        // raise it above 1.
        assertTrue(ShopSteps.find(dialog().window!!.decorView, "部分商品库存不足") != null)
        clickText(dialog().window!!.decorView, "继续购买")
        // After continuing, only the line for 200201 is left on the screen, and the total drops to
        // its price of ¥129.00.
        runUntil { confirm.findViewById<ViewGroup>(R.id.ll_order_confirm_item).childCount == 1 }
        assertFalse(confirm.findViewById<View>(R.id.ivConfirmAdd).isShown)
        assertEquals("¥129.00", text(confirm, R.id.tv_confirm_total_price))
        click(confirm.findViewById(R.id.tv_confirm_place_order))
        started(OrderPayDialogActivity::class.java)
        assertEquals(mapOf("200201" to 1), shop.ordersOf(me).single()["lines"])

        // Five of 200102 leaves nothing that can be bought, so the dialog only offers to close.
        // The order count stays at the one placed above.
        val none = AppTest.open(OrderConfirmActivity::class.java, Intent(app, OrderConfirmActivity::class.java)
            .putExtra("sku_items", """[{"sku_id":"200102","quantity":5}]"""))
        runUntil { text(none, R.id.tv_confirm_name) == "王五" }
        click(none.findViewById(R.id.tv_confirm_place_order))
        clickText(dialog().window!!.decorView, "知道了")
        assertEquals(1, shop.ordersOf(me).size)
    }

    @Test
    fun drinkConfirmAddsPackingAndPlacesAPickUpOrder() {
        val me = AppTest.signIn("13800000023")
        val confirm = AppTest.open(OrderConfirmDrinkActivity::class.java, Intent(app, OrderConfirmDrinkActivity::class.java)
            .putExtra("sku_items", """[{"quantity":"2","sku_id":"100101"}]""").putExtra("is_offline_store", "0"))
        // Two of sku 100101 at ¥18.00 each make ¥36.00. Ticking the checkbox adds ¥2.00 for
        // packing, which gives ¥38.00.
        runUntil { text(confirm, R.id.tv_confirm_drink_total_price) == "¥36.00" }
        assertFalse(texts(confirm.window.decorView).contains("重新加载"))
        assertEquals("到店自取", text(confirm, R.id.tv_drink_take))
        click(confirm.findViewById<CheckBox>(R.id.cb_order_confirm_drind))
        runUntil { text(confirm, R.id.tv_confirm_drink_total_price) == "¥38.00" }
        click(confirm.findViewById(R.id.tv_confirm_drink_place_order))
        started(OrderPayDialogActivity::class.java)
        val placed = shop.ordersOf(me).single()
        // Express type 1 is the pick-up mode the screen shows as 到店自取. The placed lines keep the
        // quantity 2 even though the intent carried it as the string "2".
        assertEquals(listOf("38.00", 1, mapOf("100101" to 2)), listOf(placed["payable"], placed["express_type"], placed["lines"]))
    }

    @Test
    fun drinkDeliveryOutsideTheDeliveryCitiesIsRefused() {
        val me = AppTest.signIn("13800000024")
        address("赵六", "浙江省", "杭州市", "上城区", "河坊街4号")
        val confirm = AppTest.open(OrderConfirmDrinkActivity::class.java, Intent(app, OrderConfirmDrinkActivity::class.java)
            .putExtra("sku_items", """[{"quantity":"1","sku_id":"100201"}]""").putExtra("is_offline_store", "0"))
        // One of sku 100201 is ¥16.00.
        runUntil { text(confirm, R.id.tv_confirm_drink_total_price) == "¥16.00" }
        // Switching to delivery loads the stored Hangzhou address. The screen then shows that
        // delivery is limited to Shanghai and opens a dialog, which is closed here before trying
        // to place the order.
        click(confirm.findViewById(R.id.tv_drink_give))
        runUntil { text(confirm, R.id.tv_drink_confirm_name) == "赵六" }
        assertEquals("超出配送范围，仅限上海市", text(confirm, R.id.tv_drink_confirm_support_delivery))
        clickText(dialog().window!!.decorView, "知道了")
        click(confirm.findViewById(R.id.tv_confirm_drink_place_order))
        // Placing the order is refused with a dialog again, and the server records no order.
        assertTrue(find(dialog().window!!.decorView, "超出配送范围") != null)
        assertEquals(0, shop.ordersOf(me).size)
    }

    @Test
    fun payDialogHandsTheOrderToWeChatPayWhichIsNotHereSoItStaysUnpaid() {
        val me = AppTest.signIn("13800000025")
        // order() defaults to express type 1 and order type 1, which gives a ¥69.00 payable for
        // one of 200101.
        val made = order("""[{"sku_id":"200101","quantity":1}]""")
        val pay = AppTest.open(OrderPayDialogActivity::class.java, Intent(app, OrderPayDialogActivity::class.java).putExtra("pay_id", made.pay_id))
        runUntil { pay.findViewById<TextView>(R.id.tv_pay_dialog_money)?.text == "¥69.00" }
        assertTrue(pay.findViewById<View>(R.id.tv_pay_dialog_bottom_btn).isShown)
        click(pay.findViewById(R.id.tv_pay_dialog_bottom_btn))
        runUntil { toasted(NO_WECHAT) }
        val o = shop.ordersOf(me).single()
        // pay_requests counts the payment requests the server received. Status stays 1 because the
        // payment never completes without WeChat.
        assertEquals(listOf(1, 1), listOf(o["pay_requests"], o["status"]))
    }

    @Test
    fun payDialogOfAnOrderNoLongerWaitingForPaymentCloses() {
        AppTest.signIn("13800000031")
        val made = order("""[{"sku_id":"200101","quantity":1}]""")
        // The order is marked paid before the dialog opens, so on loading the dialog finds nothing
        // to pay, finishes and shows a toast.
        shop.notifyPaid(made.order_no!!)
        val pay = AppTest.open(OrderPayDialogActivity::class.java, Intent(app, OrderPayDialogActivity::class.java).putExtra("pay_id", made.pay_id))
        runUntil { pay.isFinishing }
        runUntil { toasted("订单已支付") }
    }

    @Test
    fun smallClassPayDialogShowsTheEnrolmentAndHandsItsPaymentToWeChatPay() {
        AppTest.signIn("13800000032")
        // what the enrolment link hands the dialog: the pay mode and the WeChat prepay request of the class order
        val mode = PayModeData("微信支付 ¥199.00", "小班课 1人", listOf(Gateway("WXPAY", "", "微信支付", "", "WECHAT_APP", "")), 880001L,
            "199.00", "199.00", "确认付款", 1, "1", "3")
        // The WeChat prepay request the dialog passes to WeChat when its button is tapped; without
        // WeChat this ends in the NO_WECHAT toast.
        val body = """{"appid":"wx_stub_app","partnerid":"stub_merchant","prepayid":"wx1","noncestr":"n","timestamp":"1","package":"Sign=WXPay","sign":"s"}"""
        val pay = AppTest.open(SmallClassPayDialogActivity::class.java, Intent(app, SmallClassPayDialogActivity::class.java)
            .putExtra("pay_mode", mode as java.io.Serializable).putExtra("class_id", "1").putExtra("num", "1").putExtra("body", body))
        // The title and amount come from the PayModeData passed in the intent, with no server
        // call.
        assertEquals(listOf("确认付款", "¥199.00"), listOf(text(pay, R.id.tv_pay_dialog_title), text(pay, R.id.tv_pay_dialog_money)))
        click(pay.findViewById(R.id.tv_pay_dialog_bottom_btn))
        runUntil { toasted(NO_WECHAT) }
    }

    @Test
    fun higoOrderIsPickedUpAtItsShopAndPaidThroughItsOwnDialog() {
        val me = AppTest.signIn("13800000026")
        // Higo sku_items are grouped by shop; this is the same JSON shape that ShopTest's higo
        // list sends to this screen.
        val confirm = AppTest.open(OrderConfirmActivity::class.java, Intent(app, OrderConfirmActivity::class.java)
            .putExtra("sku_items", """[{"shop_id":"9001","groups":[{"skus":[{"quantity":"1","sku_id":"300101"}]}]}]""")
            .putExtra("express_type", 2).putExtra("is_higo", 1))
        // A pick-up time loading shows that the screen has fetched the shop's pick-up data.
        runUntil { text(confirm, R.id.tv_self_time) == "今天 14:00-18:00" }
        // picked up at the shop: no address asked for
        assertFalse(texts(confirm.window.decorView).contains("请添加收货地址"))
        click(confirm.findViewById(R.id.tv_confirm_place_order))
        val payIntent = started(OrderHigoPayDialogActivity::class.java)
        val placed = shop.ordersOf(me).single()
        // The higo pay dialog is keyed by the order number rather than by a pay_id.
        assertEquals(placed["order_no"], payIntent.getStringExtra("order_no"))
        val pay = openStarted(OrderHigoPayDialogActivity::class.java, payIntent)
        runUntil { pay.findViewById<TextView>(R.id.tv_pay_dialog_money)?.text == "¥199.00" }
        click(pay.findViewById(R.id.tv_pay_dialog_bottom_btn))
        runUntil { toasted(NO_WECHAT) }
        assertEquals(listOf(1, 1), listOf(shop.ordersOf(me).single()["status"], shop.ordersOf(me).single()["pay_requests"]))
    }

    @Test
    fun orderListShowsOrdersByStateAndCancelsOne() {
        val me = AppTest.signIn("13800000027")
        val first = order("""[{"sku_id":"200101","quantity":1}]""")
        val paid = order("""[{"sku_id":"200101","quantity":2},{"sku_id":"200201","quantity":1}]""")
        shop.notifyPaid(paid.order_no!!)
        // runFor gives the list fragments time to load from the server.
        val orders = AppTest.open(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra("orderType", 1))
        runFor(1_500)
        val all = orders.supportFragmentManager.fragments[0].view!!.findViewById<RecyclerView>(R.id.rv_order)
        // Newest first: row 0 is the paid order placed second, row 1 the unpaid first order.
        assertEquals("待发货", text(item(all, 0), R.id.tv_order_item_status))
        assertFalse(item(all, 0).findViewById<View>(R.id.tv_order_item_name).isShown)
        assertEquals("待付款", text(item(all, 1), R.id.tv_order_item_status))
        assertTrue(texts(orders.supportFragmentManager.fragments[0].view!!).none { it == "还没有订单" || it == "重新加载" })
        // Fragment 1 is the unpaid tab, and it holds only the first order.
        val unpaid = orders.supportFragmentManager.fragments[1].view!!.findViewById<RecyclerView>(R.id.rv_order)
        runUntil { unpaid.adapter?.itemCount == 1 }
        val stock = shop.stock("200101")
        clickText(item(all, 1), "取消订单")
        clickText(dialog().window!!.decorView, "确认")
        runUntil { text(item(all, 1), R.id.tv_order_item_status) == "已取消" }
        // Cancelling sets the order's status to 5 and returns its one unit of 200101 to stock.
        assertEquals(5, shop.ordersOf(me).first { it["order_id"] == first.order_id }["status"])
        assertEquals(stock + 1, shop.stock("200101"))
    }

    @Test
    fun anOrderListLinkOpensOnTheTabItNames() {
        AppTest.signIn("13800000034")
        // The json_params are URL-encoded into the link; order_list_type 1 selects the pager page
        // checked below.
        SchemeUtil.openWebViewOrScheme(AppTest.open(Main2Activity::class.java), "xiaozhuo://secret_order_list.xiaozhuo?json_params=" + java.net.URLEncoder.encode("""{"order_list_type":1,"order_type":1}""", "UTF-8"))
        val orders = openStarted(OrderListActivity::class.java)
        assertEquals(1, orders.findViewById<ViewPager>(R.id.order_viewpager).currentItem)
    }

    @Test
    fun orderDetailTakesAReceivedOrderToItsInvoiceAndDeletesIt() {
        val me = AppTest.signIn("13800000028")
        val made = order("""[{"sku_id":"200201","quantity":1}]""")
        shop.notifyPaid(made.order_no!!)
        // A paid and shipped order with express type 1 shows as waiting for pick-up.
        shop.ship(made.order_id!!)
        val detail = AppTest.open(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("order_id", made.order_id))
        runUntil { text(detail, R.id.tv_order_detail_status) == "待自提" }
        // A height above zero shows the goods row was actually laid out, not just inflated.
        assertTrue(detail.findViewById<View>(R.id.cl_order_detail_goods_item).height > 0)
        assertFalse(texts(detail.window.decorView).contains("重新加载"))
        clickText(detail.window.decorView, "确认收货")
        clickText(dialog().window!!.decorView, "确定")
        runUntil { text(detail, R.id.tv_order_detail_status) == "交易成功" }
        // Confirming receipt makes the server issue an invoice id, which the invoice link must
        // pass on.
        val invoiceId = shop.ordersOf(me).single()["invoice_id"] as String
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.cl_order_detail_invoice).visibility)
        click(detail.findViewById(R.id.tv_order_detail_invoice_check))
        assertEquals(invoiceId, started(InvoiceActivity::class.java).getStringExtra("extra_invoice_id"))
        clickText(detail.window.decorView, "删除订单")
        clickText(dialog().window!!.decorView, "确定")
        runUntil { detail.isFinishing }
        // Deleting only flags the order; the server still lists it with deleted set to true.
        assertEquals(true, shop.ordersOf(me).single()["deleted"])
    }

    @Test
    fun invoiceIsSentToAnEmailTheScreenAccepts() {
        val me = AppTest.signIn("13800000029")
        val made = order("""[{"sku_id":"200201","quantity":1}]""")
        shop.notifyPaid(made.order_no!!)
        shop.ship(made.order_id!!)
        // The order has to be received before the server holds an invoice for it.
        receive(made.order_id!!)
        val invoiceId = shop.ordersOf(me).single()["invoice_id"] as String
        val invoice = AppTest.open(InvoiceActivity::class.java, Intent(app, InvoiceActivity::class.java).putExtra("extra_invoice_id", invoiceId))
        runUntil { text(invoice, R.id.tv_common_toolbar_title) == "电子发票" }
        assertTrue(invoice.findViewById<View>(R.id.cl_invoice_tips).findViewById<View>(R.id.tv_invoice_tips_title).isShown)
        // Each pair is an input and the toast it must produce: an empty address and a malformed
        // address are refused, and only the valid one is sent.
        for ((typed, said) in listOf("" to "邮箱不能为空", "me@" to "邮箱格式不正确", "me@example.com" to "发票已发送至 me@example.com")) {
            click(invoice.findViewById(R.id.tv_invoice_send_to_email))
            val box = dialog()
            firstEdit(box.window!!.decorView)!!.setText(typed)
            clickText(box.window!!.decorView, "发送")
            runUntil { toasted(said) }
            // A refused send may leave the box open. Dismissing it makes sure the next round's
            // dialog() returns the newly opened box.
            if (box.isShowing) box.dismiss()
        }
        // Only the accepted address is recorded, so the two refused inputs never reach the server.
        assertEquals(listOf("me@example.com"), shop.invoiceSentTo(invoiceId))
    }

    @Test
    fun drinkOrdersListAPaidOrderWhoseDetailShowsItsTakeWordUntilTaken() {
        val me = AppTest.signIn("13800000030")
        // Express type 1 and order type 2 place a drink order, which the drink order list shows.
        val made = order("""[{"quantity":"1","sku_id":"100101"}]""", 1, 2)
        shop.notifyPaid(made.order_no!!)
        shop.ship(made.order_id!!)
        val orders = AppTest.open(DrinkOrderActivity::class.java)
        val row = item(orders.findViewById(R.id.rv_drinkorder), 1)
        assertEquals("待取餐", text(row, R.id.tv_order_item_status))
        assertTrue(texts(orders.window.decorView).none { it == "还没有订单" || it == "重新加载" })
        click(row.findViewById(R.id.rl_order_item))
        val detail = openStarted(DrinkOrderDetailActivity::class.java)
        runUntil { text(detail, R.id.tv_order_detail_status) == "待取餐" }
        assertFalse(texts(detail.window.decorView).contains("重新加载"))
        // The pick-up number shown is the last four characters of the order number.
        assertEquals(made.order_no!!.takeLast(4), text(detail, R.id.tv_order_detail_eat_num))
        clickText(detail.window.decorView, "确认收货")
        clickText(dialog().window!!.decorView, "确定")
        runUntil { text(detail, R.id.tv_order_detail_status) == "交易成功" }
        // Receiving a drink order sets its status to 4, while cancelling an order sets 5.
        assertEquals(4, shop.ordersOf(me).single()["status"])
    }

    @Test
    fun theMineTabsOrdersRowShowsAPlacedOrder() {
        AppTest.signIn("13800000033")
        order("""[{"sku_id":"200101","quantity":1}]""")
        val rv = Mine.mineTab()
        // Row 5 of the Mine tab is where the order row shows the goods name of the placed order.
        runUntil { find(Mine.row(rv, 5), "小着T恤") != null }
    }

    /**
     * Searches depth first in child order and returns the first EditText it finds, or null when
     * the tree has none.
     */
    private fun firstEdit(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstEdit(g.getChildAt(it)) } }

    /** Confirms receipt through the app's model, as the order screens do */
    private fun receive(orderId: String) =
        await<ResponseBean<Int>> { ModelManager.getModel(OrderDetailModel::class.java).confirmReceive(1, params("order_id" to orderId), it) }
}

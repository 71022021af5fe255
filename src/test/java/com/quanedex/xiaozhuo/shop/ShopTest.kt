/*
 * Runs Robolectric UI tests of the shop screens against the same local test server as OrderTest.
 * The tests cover the juice and drink menus, the higo and clothing lists, goods detail pages, the
 * sku picker and the shopping cart. Picks made in the sku picker go into the app-wide
 * XiaoZhuoApplication.cartSkuList, and the cart screen reads and changes the cart kept by the
 * server. Each flow ends by checking the sku_items JSON that checkout passes to
 * OrderConfirmActivity or OrderConfirmDrinkActivity, the JSON that the order tests feed back into
 * those screens.
 */
package com.quanedex.xiaozhuo.shop

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanedex.framework.data.model.ModelManager
import com.quanedex.framework.data.model.ResponseBean
import com.quanedex.xiaozhuo.AppTest
import com.quanedex.xiaozhuo.AppTest.runUntil
import com.quanedex.xiaozhuo.R
import com.quanedex.xiaozhuo.XiaoZhuoApplication
import com.quanedex.xiaozhuo.shop.ShopSteps.await
import com.quanedex.xiaozhuo.shop.ShopSteps.click
import com.quanedex.xiaozhuo.shop.ShopSteps.params
import com.quanedex.xiaozhuo.shop.ShopSteps.clickText
import com.quanedex.xiaozhuo.shop.ShopSteps.item
import com.quanedex.xiaozhuo.shop.ShopSteps.openStarted
import com.quanedex.xiaozhuo.shop.ShopSteps.shop
import com.quanedex.xiaozhuo.AppTest.started
import com.quanedex.xiaozhuo.AppTest.texts
import com.quanedex.xiaozhuo.shop.ShopSteps.toasted
import com.quanedex.framework.scheme.SchemeUtil
import com.quanedex.xiaozhuo.ui.drinklist.DrinkListActivity
import com.quanedex.xiaozhuo.ui.goods.DrinkGoodsInfoActivity
import com.quanedex.xiaozhuo.ui.goods.VOGoodsInfoActivity
import com.quanedex.xiaozhuo.ui.higolist.HigoListActivity
import com.quanedex.xiaozhuo.ui.juicemenu.JuiceMenuActivity
import com.quanedex.xiaozhuo.ui.volist.NewVOContentListActivity
import com.quanedex.xiaozhuo.ui.volist.NewVOListActivity
import com.quanedex.xiaozhuo.ui.volist.MenFragment
import com.quanedex.xiaozhuo.ui.volist.VOListActivity
import com.quanedex.xiaozhuo.ui.volist.WomenFragment
import com.quanedex.xiaozhuo.ui.juicemenu.widget.GoodsSkuPicker
import com.quanedex.xiaozhuo.ui.order.OrderConfirmActivity
import com.quanedex.xiaozhuo.ui.order.OrderConfirmDrinkActivity
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ChangeCartItem
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOActivity
import com.quanedex.xiaozhuo.ui.shoppingcart.vo.ShoppingCartVOModel
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shop's jobs: menus and lists, the sku picker, the carts and their checkout, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * The server starts once for the class, so cart and stock state can carry over between tests;
     * each test signs in with its own number.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() { AppTest.startServer() }
        @AfterClass @JvmStatic fun stop() = AppTest.stopServer()
    }

    @Before
    fun fresh() {
        // cartSkuList is a static list shared by the app, so picks from an earlier test would
        // otherwise still be counted.
        XiaoZhuoApplication.cartSkuList.clear()
        ShopSteps.clearStarted()
    }

    /** What a goods page of the web adds to the user's cart (op add of cart/add) */
    private fun addToCart(skuId: String, quantity: Int) = await<ResponseBean<ChangeCartItem>> {
        // Type 1 with op add changes the server-side cart, which is what ShoppingCartVOActivity
        // loads.
        ModelManager.getModel(ShoppingCartVOModel::class.java).changeCartInfo(params("sku_id" to skuId, "type" to "1",
            "shopping_quantity" to "$quantity", "op" to "add"), it)
    }

    @Test
    fun juiceMenuPicksASkuIntoItsCartAndChecksOut() {
        AppTest.signIn("13800000011")
        val menu = AppTest.open(JuiceMenuActivity::class.java)
        // Row 0 of the juice menu is 橙意满满 at ¥18.00.
        val orange = item(menu.findViewById(R.id.rv_juice_menu), 0)
        assertFalse(texts(menu.window.decorView).contains("重新加载"))
        assertEquals("橙意满满", orange.findViewById<TextView>(R.id.tv_name_juice_menu_item).text)
        assertEquals("¥18.00", orange.findViewById<TextView>(R.id.tv_price_juice_menu_item).text)
        click(orange.findViewById(R.id.iv_add_juice_menu_item))
        runUntil { GoodsSkuPicker.isShowing(menu) }
        val picker = GoodsSkuPicker.getDlgView(menu)
        assertTrue(picker.findViewById<View>(R.id.containerLL).findViewById<View>(R.id.btn_complete).isShown)
        // Picking the large cup and adding one more gives 2 of sku 100102. That makes ¥44.00, so
        // one large cup costs ¥22.00, and the label leaves out packing.
        clickText(picker, "大杯")
        click(picker.findViewById(R.id.iv_add))
        click(picker.findViewById(R.id.btn_complete))
        assertEquals("2", menu.findViewById<TextView>(R.id.tv_juice_cart_count).text)
        assertEquals("¥44.00（不含包装费）", menu.findViewById<TextView>(R.id.tv_juice_menu_total_price).text.toString())
        click(menu.findViewById(R.id.tv_juice_menu_cart_confirm))
        // Drink checkout writes quantity before sku_id and sends the quantity as a string.
        assertEquals("""[{"quantity":"2","sku_id":"100102"}]""", started(OrderConfirmDrinkActivity::class.java).getStringExtra("sku_items"))
    }

    @Test
    fun shoppingCartChangesACountSelectsDeletesAndChecksOut() {
        val me = AppTest.signIn("13800000012")
        addToCart("200101", 1)
        addToCart("200201", 1)
        val cart = AppTest.open(ShoppingCartVOActivity::class.java)
        val list = cart.findViewById<RecyclerView>(R.id.rv_shopping_cart)
        click(item(list, 0).findViewById(R.id.iv_shopping_cart_item_plus))
        // The plus button updates the server's cart, which is read back through cartOf.
        runUntil { shop.cartOf(me)["200101"] == 2 }
        assertFalse(texts(cart.window.decorView).contains("购物袋还是空的"))
        click(item(list, 0).findViewById(R.id.checkbox_shopping_cart_item))
        // Only row 0 is selected, so the amount is 2 × ¥69.00 = ¥138.00.
        runUntil { cart.findViewById<TextView>(R.id.tv_shopping_cart_vo_amount).text == "¥138.00" }
        // Checks that both the content and the delete button of row 1 were laid out with height,
        // before tapping delete.
        assertTrue(listOf(R.id.cl_shopping_cart_content, R.id.fl_shopping_cart_item_delete).all { item(list, 1).findViewById<View>(it).height > 0 })
        click(item(list, 1).findViewById(R.id.fl_shopping_cart_item_delete))
        runUntil { list.adapter!!.itemCount == 1 }
        runUntil { toasted("删除了1件商品") }
        assertEquals(mapOf("200101" to 2), shop.cartOf(me))
        // The title counts units, not rows: the one remaining row holds 2 of 200101.
        runUntil { cart.findViewById<TextView>(R.id.tv_common_toolbar_title).text == "购物车(2)" }
        click(cart.findViewById(R.id.tv_shopping_cart_vo_settlement))
        // Checkout sends only the selected line, written with sku_id first and the quantity as a
        // number.
        assertEquals("""[{"sku_id":"200101","quantity":2}]""", started(OrderConfirmActivity::class.java).getStringExtra("sku_items"))
    }

    @Test
    fun shoppingCartKeepsCountsWithinStockAndAsksForASelection() {
        val me = AppTest.signIn("13800000013")
        addToCart("200102", 1)
        val cart = AppTest.open(ShoppingCartVOActivity::class.java)
        val tee = item(cart.findViewById(R.id.rv_shopping_cart), 0)
        // The stock of sku 200102 is 1, so raising the count is refused and both the row and the
        // server cart stay at 1.
        click(tee.findViewById(R.id.iv_shopping_cart_item_plus))
        runUntil { toasted("购买数量超过最大库存") }
        assertEquals("1", tee.findViewById<TextView>(R.id.tv_shopping_cart_item_count).text.toString())
        assertEquals(mapOf("200102" to 1), shop.cartOf(me))
        click(cart.findViewById(R.id.tv_shopping_cart_vo_settlement))
        // Nothing was selected, so checking out asks for a selection instead of starting a confirm
        // screen.
        runUntil { toasted("请选择商品") }
    }

    private fun picker(activity: android.app.Activity): GoodsSkuPicker {
        // Waits for the picker dialog to show and then returns its view from the activity.
        runUntil { GoodsSkuPicker.isShowing(activity) }
        return GoodsSkuPicker.getDlgView(activity)
    }

    @Test
    fun drinkListOpensFromItsLinkAndPutsAPickedDrinkInTheBottomCart() {
        AppTest.signIn("13800000014")
        val host = AppTest.open(JuiceMenuActivity::class.java)
        // Opens the drink list through its link; the title in json_params is encoded with
        // Uri.encode.
        SchemeUtil.openWebViewOrScheme(host, "xiaozhuo://drink_list.xiaozhuo?json_params=" + Uri.encode("""{"title":"饮品"}"""))
        val drinks = openStarted(DrinkListActivity::class.java)
        runUntil { drinks.findViewById<TextView>(R.id.tv_drink_list_title).text == "小着饮品" }
        assertFalse(texts(drinks.window.decorView).contains("重新加载"))
        val series = item(drinks.findViewById(R.id.rv_drink_list), 0)
        assertEquals("鲜榨果饮", series.findViewById<TextView>(R.id.tv_drink_list_item_tiele).text)
        val goods = series.findViewById<RecyclerView>(R.id.rv_drink_goods_item)
        // Goods item 2 of the first series is marked as sold out.
        assertEquals("暂时售罄", item(goods, 2).findViewById<TextView>(R.id.tv_drink_mark_item).text)
        click(item(goods, 1).findViewById(R.id.iv_add_drink_juice_menu_item))
        // Completing the picker without a choice takes one of sku 100201, at ¥16.00.
        click(picker(drinks).findViewById(R.id.btn_complete))
        val bar = drinks.window.decorView
        runUntil { bar.findViewById<TextView>(R.id.tv_juice_cart_count).text == "1" }
        assertEquals("¥16.00", bar.findViewById<TextView>(R.id.tv_juice_menu_total_price).text)
        click(bar.findViewById(R.id.tv_juice_menu_cart_confirm))
        assertEquals("""[{"quantity":"1","sku_id":"100201"}]""", started(OrderConfirmDrinkActivity::class.java).getStringExtra("sku_items"))
    }

    @Test
    fun higoListPutsAShopsGoodsInTheCartAndChecksOutByShop() {
        AppTest.signIn("13800000015")
        val higo = AppTest.open(HigoListActivity::class.java, Intent(AppTest.app, HigoListActivity::class.java)
            .putExtra("higo_goods", 1).putExtra("title", "海购"))
        val series = item(higo.findViewById(R.id.rv_higo_list), 0)
        assertEquals("海购精选", series.findViewById<TextView>(R.id.tv_drink_list_item_tiele).text)
        assertFalse(texts(higo.window.decorView).contains("重新加载"))
        click(item(series.findViewById(R.id.rv_drink_goods_item), 0).findViewById(R.id.iv_add_drink_juice_menu_item))
        click(picker(higo).findViewById(R.id.btn_complete))
        // The cart entry keeps the shop id, and checkout groups by it in the JSON below.
        assertEquals("9001", XiaoZhuoApplication.cartSkuList.single().shop_id)
        click(higo.findViewById(R.id.tv_juice_menu_cart_confirm))
        val confirm = started(OrderConfirmActivity::class.java)
        assertEquals(1, confirm.getIntExtra("is_higo", 0))
        assertEquals("""[{"shop_id":"9001","groups":[{"skus":[{"quantity":"1","sku_id":"300101"}]}]}]""", confirm.getStringExtra("sku_items"))
    }

    @Test
    fun fashionIndexLeadsToASeriesAndItsGoodsDetail() {
        AppTest.signIn("13800000016")
        val index = AppTest.open(NewVOListActivity::class.java, Intent(AppTest.app, NewVOListActivity::class.java).putExtra("type", 2))
        val categories = index.findViewById<RecyclerView>(R.id.rv_category_list)
        // Index type 2 has two categories; tapping the first one opens the 女装 series.
        runUntil { categories.adapter?.itemCount == 2 }
        assertEquals("热卖单品", index.findViewById<TextView>(R.id.tv_hot_list_tiele).text)
        assertFalse(texts(index.window.decorView).contains("重新加载"))
        click(item(categories, 0))
        val series = openStarted(NewVOContentListActivity::class.java)
        runUntil { series.findViewById<TextView>(R.id.tv_hot_list_tiele).text == "女装" }
        val tee = item(series.findViewById(R.id.rv_hot_list), 0)
        assertEquals("小着T恤", tee.findViewById<TextView>(R.id.tv_vo_goods_item_card_name).text)
        click(tee)
        val detail = started(VOGoodsInfoActivity::class.java)
        // The goods detail intent carries store_type as the string "1", while the drink detail
        // test below passes an Int 2.
        assertEquals(listOf("2001", "1"), listOf(detail.getStringExtra("goods_id"), detail.getStringExtra("store_type")))
    }

    @Test
    fun voListShowsWomensAndMensSeries() {
        AppTest.signIn("13800000017")
        val vo = AppTest.open(VOListActivity::class.java, Intent(AppTest.app, VOListActivity::class.java).putExtra("type", 2))
        runUntil { vo.findViewById<TextView>(R.id.tv_vo_list_title).text == "小着衣橱" }
        assertFalse(texts(vo.window.decorView).contains("重新加载"))
        val pager = vo.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_vo)
        val women = pager.getChildAt(0).findViewById<RecyclerView>(R.id.rv_vo_list)
        // The first pager page lists both series, 女装 and 男装.
        assertEquals(listOf("女装", "男装"), (0..1).map { item(women, it).findViewById<TextView>(R.id.tv_drink_list_item_tiele).text.toString() })
        // Tapping the men's button brings in the second page, whose list holds only 男装.
        click(vo.findViewById(R.id.img_men))
        val men = pager.getChildAt(1).findViewById<RecyclerView>(R.id.rv_vo_list)
        assertEquals("男装", item(men, 0).findViewById<TextView>(R.id.tv_drink_list_item_tiele).text)
    }

    @Test
    fun voGoodsDetailAddsToTheBagAndBuysNow() {
        AppTest.signIn("13800000018")
        // The badge count is reset, so it reads 1 after a single add.
        XiaoZhuoApplication.cartSkuCount.value = 0
        val goods = AppTest.open(VOGoodsInfoActivity::class.java, Intent(AppTest.app, VOGoodsInfoActivity::class.java)
            .putExtra("goods_id", "2001").putExtra("store_type", "1"))
        runUntil { goods.findViewById<TextView>(R.id.tv_goods_name).text == "小着T恤" }
        assertEquals("¥69.00", goods.findViewById<TextView>(R.id.tv_goods_price).text)
        assertFalse(texts(goods.window.decorView).contains("重新加载"))
        click(goods.findViewById(R.id.tv_vo_goodsinfo_addcart))
        clickText(picker(goods), "M")
        click(picker(goods).findViewById(R.id.btn_complete))
        assertEquals("1", goods.findViewById<TextView>(R.id.tv_shop_cart_count).text)
        // Size M of goods 2001 is sku 200101, and size L, bought below, is sku 200102.
        assertEquals("200101", XiaoZhuoApplication.cartSkuList.single().sku_id)
        // Waits until the first picker is gone, so that picker(goods) finds the one opened by buy
        // now.
        runUntil { !GoodsSkuPicker.hasDlg(goods) }
        // Buy now goes straight to the confirm screen without adding to cartSkuList.
        click(goods.findViewById(R.id.tv_vo_goodsinfo_buy))
        clickText(picker(goods), "L")
        click(picker(goods).findViewById(R.id.btn_complete))
        assertEquals("""[{"quantity":"1","sku_id":"200102"}]""", started(OrderConfirmActivity::class.java).getStringExtra("sku_items"))
    }

    @Test
    fun drinkGoodsDetailBuysNow() {
        AppTest.signIn("13800000019")
        val goods = AppTest.open(DrinkGoodsInfoActivity::class.java, Intent(AppTest.app, DrinkGoodsInfoActivity::class.java)
            .putExtra("goods_id", "1002").putExtra("store_type", 2))
        runUntil { goods.findViewById<TextView>(R.id.tv_goods_name).text == "柠檬气泡" }
        assertFalse(texts(goods.window.decorView).contains("重新加载"))
        click(goods.findViewById(R.id.tv_drink_goodsinfo_buy))
        // Goods 1002 completes with its default sku 100201 and quantity 1.
        click(picker(goods).findViewById(R.id.btn_complete))
        assertEquals("""[{"quantity":"1","sku_id":"100201"}]""", started(OrderConfirmDrinkActivity::class.java).getStringExtra("sku_items"))
    }

    @Test
    fun menAndWomenPagesListTheirSeriesAndSendAPickToTheirListPage() {
        AppTest.signIn("13800000020")
        // nothing in the app hosts these pages: they are shown here in the VO list they send their picks to
        val vo = AppTest.open(VOListActivity::class.java, Intent(AppTest.app, VOListActivity::class.java).putExtra("type", 2))
        val women = WomenFragment()
        val men = MenFragment()
        // Both fragments are added to the content area of the VO list and committed at once, so
        // their views exist before the lists are read.
        vo.supportFragmentManager.beginTransaction().add(android.R.id.content, women).add(android.R.id.content, men).commitNow()
        val womenList = women.view!!.findViewById<RecyclerView>(R.id.rv_vo_list)
        // The women page lists two series, the men page one.
        runUntil { womenList.adapter?.itemCount == 2 && men.view!!.findViewById<RecyclerView>(R.id.rv_vo_list).adapter?.itemCount == 1 }
        assertEquals("男装", item(men.view!!.findViewById(R.id.rv_vo_list), 0).findViewById<TextView>(R.id.tv_drink_list_item_tiele).text)
        val tee = item(item(womenList, 0).findViewById(R.id.rv_drink_goods_item), 0)
        click(tee.findViewById(R.id.iv_add_drink_juice_menu_item))
        clickText(picker(vo), "L")
        click(picker(vo).findViewById(R.id.btn_complete))
        // Picking L of the first women's goods puts sku 200102 in cartSkuList, as the detail page
        // does.
        assertEquals("200102", XiaoZhuoApplication.cartSkuList.single().sku_id)
    }
}

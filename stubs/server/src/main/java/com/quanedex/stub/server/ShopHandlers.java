// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;


/**
 * Endpoints of shop, cart, orders, addresses, invoices and payment (JuiceMenuApi, DrinkListApi,
 * VOListApi, GoodsInfoApi, ShoppingCartVOApi, OrderApi, OrderDetailApi, DrinkOrderDetailApi,
 * AddressApi, InvoiceApi). The catalogue is seed-shop.json; stock, carts, addresses, orders and
 * invoices are kept here in memory. Totals and counts are computed from what was added; an order
 * takes its goods out of stock (a cancel puts them back) and waits for payment, which only WeChat
 * Pay can make: general_pay_info hands out a WeChat prepay request, and as no WeChat app is here the
 * order stays unpaid. {@link #notifyPaid} stands for WeChat Pay's notice of a payment and
 * {@link #ship} for the merchant sending the goods; the app has no screen for either.
 */
public final class ShopHandlers {
    private static final Map<State, ShopHandlers> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** Codes the app acts on: order create with some / all goods short, an order that can't be paid, cart short of stock. */
    static final int SOME_INVALID = 4111174, ALL_INVALID = 4111175, NOT_PAYABLE = 4111057, CART_SHORT = 4120554;
    /** Order states; order_list_type 1-4 list the first four. */
    static final int WAIT_PAY = 1, WAIT_SEND = 2, WAIT_RECEIVE = 3, DONE = 4, CLOSED = 5;
    static final String PM_CODE = "WECHAT_APP", BANK_CODE = "WXPAY";

    static final class Goods {
        final JsonObject o;
        final String id, shopId;
        final int storeType, series;
        final boolean higo;
        final List<Integer> types = new ArrayList<>();
        final List<Sku> skus = new ArrayList<>();

        Goods(JsonObject o) {
            this.o = o;
            id = Seed.str(o, "goods_id", "");
            shopId = Seed.str(o, "shop_id", null);
            storeType = Seed.num(o, "store_type", 1);
            series = Seed.num(o, "series_type", 0);
            higo = o.has("higo") && o.get("higo").getAsBoolean();
            for (JsonElement t : o.getAsJsonArray("types")) types.add(t.getAsInt());
        }

        String s(String name) {
            return Seed.str(o, name, "");
        }

        BigDecimal price() {
            BigDecimal min = null;
            for (Sku k : skus) if (min == null || k.price.compareTo(min) < 0) min = k.price;
            return min == null ? BigDecimal.ZERO : min;
        }

        int stock() {
            int n = 0;
            for (Sku k : skus) n += k.stock;
            return n;
        }
    }

    static final class Sku {
        final Goods goods;
        final String id;
        final BigDecimal price;
        final List<String[]> props = new ArrayList<>();
        int stock;

        Sku(Goods goods, JsonObject o) {
            this.goods = goods;
            id = Seed.str(o, "sku_id", "");
            price = new BigDecimal(Seed.str(o, "price", "0"));
            stock = Seed.num(o, "stock", 0);
            for (JsonElement p : o.getAsJsonArray("props")) {
                props.add(new String[]{p.getAsJsonArray().get(0).getAsString(), p.getAsJsonArray().get(1).getAsString()});
            }
        }

        List<String> propTexts() {
            List<String> out = new ArrayList<>();
            for (String[] p : props) out.add(p[1]);
            return out;
        }
    }

    static final class Address {
        final String id;
        final long account;
        String receiver, mobile, province, city, district, street, room, title, lat, lon;
        boolean isDefault;
        long ctime, mtime;

        Address(String id, long account) {
            this.id = id;
            this.account = account;
        }
    }

    static final class Line {
        final Sku sku;
        final int qty;

        Line(Sku sku, int qty) {
            this.sku = sku;
            this.qty = qty;
        }

        BigDecimal amount() {
            return sku.price.multiply(BigDecimal.valueOf(qty));
        }
    }

    static final class Order {
        long id, account, payId;
        String orderNo, shopId, timeText = "", invoiceId;
        /** 1 goods, 2 drinks; fromType 0 Higo (a shop's goods), 1 the app's own. */
        int orderType, fromType = 1, expressType, status = WAIT_PAY;
        final List<Line> lines = new ArrayList<>();
        Address address;
        boolean packing, deleted;
        BigDecimal goods = BigDecimal.ZERO, shipping = BigDecimal.ZERO, packingFee = BigDecimal.ZERO, payable = BigDecimal.ZERO;
        long ctime, paidAt;
        final List<Map<String, Object>> payRequests = new ArrayList<>();
    }

    static final class Invoice {
        final String id;
        final Order order;
        String email = "";
        final List<String> sentTo = new ArrayList<>();

        Invoice(String id, Order order) {
            this.id = id;
            this.order = order;
        }
    }

    private final State state;
    private JsonObject seed;
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final Map<String, Sku> skus = new HashMap<>();
    /** Per account: the cart (sku id to quantity, in the order added) and the addresses. */
    private final Map<Long, LinkedHashMap<String, Integer>> carts = new HashMap<>();
    private final Map<Long, List<Address>> addresses = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, Invoice> invoices = new HashMap<>();
    private long nextOrder = 700001, nextAddress = 501, nextInvoice = 880001;

    public ShopHandlers(State state) {
        this.state = state;
        BY_STATE.put(state, this);
    }

    /** The shop of a running stand-in (its state): tests reach notifyPaid, ship and what is stored through it. */
    public static ShopHandlers of(State state) {
        return BY_STATE.get(state);
    }

    public void register(Router r) {
        r.get("/api/v1/goods/drink_list", false, this::drinkMenu);
        r.get("/api/v1/goodssku/detail", false, this::skuDetail);
        r.get("/api/v1/goodssku/detail_for_higo", false, this::skuDetail);
        r.get("/api/v1/goods/drink_series_list", false, this::seriesList);
        r.get("/api/v1/goods/hot_list", false, this::hotList);
        r.get("/api/v1/goods/high_fashion", false, this::fashionIndex);
        r.get("/api/v1/goods/high_fashion_list", false, this::fashionList);
        r.get("/api/v1/goods/detail", false, this::goodsDetail);
        r.get("/api/v1/cart/get_count", true, this::cartCount);
        r.get("/api/v1/cart/list", true, this::cartList);
        r.post("/api/v1/cart/add", true, this::cartAdd);
        r.post("/api/v1/cart/delete", true, this::cartDelete);
        r.post("/api/v1/order/calculate_amount", true, this::calculate);
        r.post("/api/v1/goods_order/confirm", true, this::goodsConfirm);
        r.post("/api/v1/order/confirm_for_higo", true, this::higoConfirm);
        r.post("/api/v1/drink_order/confirm", true, this::drinkConfirm);
        r.post("/api/v1/order/create", true, this::create);
        r.post("/order/createNew", true, this::higoCreate);
        r.get("/api/v1/order/list", true, this::orderList);
        r.get("/api/v1/order/detail", true, this::orderDetail);
        r.get("/api/v1/order/detail_for_higo", true, this::orderDetail);
        r.post("/api/v1/order/cancel", true, this::cancel);
        r.post("/order/cancel", true, this::cancel);
        r.post("/api/v1/order/receive", true, this::receive);
        r.post("/order/gotit", true, this::receive);
        r.post("/api/v1/order/delete", true, this::delete);
        r.post("/order/delete", true, this::delete);
        r.post("/api/v1/order/order_pay", true, this::orderPay);
        r.post("/api/v1/order/get_pay_mode", true, this::payMode);
        r.post("/api/v1/order/general_pay_info", true, this::payInfo);
        r.post("/order_pay/orderPay", true, this::higoOrderPay);
        r.post("/order_pay/GetChannelListNew", true, this::higoChannels);
        r.post("/order_pay/GeneralPayInfo", true, this::higoPayInfo);
        r.get("/api/v1/address/get_list", true, this::addressList);
        r.post("/api/v1/address/create", true, this::addressCreate);
        r.post("/api/v1/address/update", true, this::addressUpdate);
        r.post("/api/v1/address/set_default_address", true, this::addressDefault);
        r.post("/api/v1/address/delete", true, this::addressDelete);
        r.get("/api/v1/invoice/get_detail", true, this::invoiceDetail);
        r.post("/api/v1/invoice/send_email", true, this::invoiceEmail);
    }

    // ---- catalogue ----

    private synchronized JsonObject seed() {
        if (seed != null) return seed;
        seed = Seed.load("seed-shop.json", state.baseUrl);
        Seed.makeImages(state, seed.getAsJsonObject("images"));
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            Goods g = new Goods(e.getAsJsonObject());
            for (JsonElement k : g.o.getAsJsonArray("skus")) {
                Sku sku = new Sku(g, k.getAsJsonObject());
                g.skus.add(sku);
                skus.put(sku.id, sku);
            }
            goods.put(g.id, g);
        }
        return seed;
    }

    private Goods goods(String id) {
        seed();
        Goods g = id == null ? null : goods.get(id);
        if (g == null) throw new ApiError(Reply.BAD_PARAM, "商品不存在");
        return g;
    }

    private Sku sku(String id) {
        seed();
        Sku s = id == null ? null : skus.get(id);
        if (s == null) throw new ApiError(Reply.BAD_PARAM, "商品不存在");
        return s;
    }

    private BigDecimal money(String name) {
        return new BigDecimal(Seed.str(seed(), name, "0"));
    }

    static String yuan(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /** Every image field the app's image beans read (ImageInfo, ImageInfoX, Icon, SlideImage…). */
    private Map<String, Object> image(String key) {
        Map<String, Object> m = Seed.imageInfo(state, key);
        m.put("image_webp", m.get("image_middle"));
        m.put("image_url", m.get("image_original"));
        m.put("width", Integer.parseInt((String) m.get("image_width")));
        m.put("height", Integer.parseInt((String) m.get("image_height")));
        return m;
    }

    private static String link(String key, Map<String, Object> params) {
        try {
            return "xiaozhuo://" + key + ".xiaozhuo?json_params=" + URLEncoder.encode(Reply.GSON.toJson(params), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String goodsLink(Goods g) {
        return link("goods_detail", Reply.obj("goods_id", g.id, "store_type", g.storeType));
    }

    private Map<String, Object> share(String title) {
        return Reply.obj("share_url", state.baseUrl + "h5/shop", "share_title", title, "share_desc", "小着",
                "share_icon", state.fileUrl("shop/top.png"), "share_url_mini_program", "", "share_type", "1",
                "top_title", title, "share_image_url", "");
    }

    /** drinklist.Goods (also JuiceItem and HotListItem). */
    private Map<String, Object> goodsItem(Goods g) {
        Map<String, Object> img = image(g.s("image"));
        int stock = g.stock();
        return Reply.obj("category_id", Seed.num(g.o, "category_id", 0), "category_name", g.s("category_name"),
                "delivery", g.storeType == 2 ? 1 : 0, "delivery_text", g.storeType == 2 ? "可外送" : "",
                "goods_desc", g.s("goods_desc"), "goods_name_en", g.s("goods_name_en"), "goods_id", g.id,
                "goods_detail_link", goodsLink(g), "goods_name", g.s("goods_name"), "goods_price", yuan(g.price()),
                "goods_remark", "", "goods_repertory", String.valueOf(stock), "alert_text", "", "in_sale_time", 1,
                "is_top", 0, "main_image", img, "cover_image", img, "remark", "", "sale_time", "00:00-23:59",
                "sale_time_desc", "全天售卖", "sale_time_list", Collections.singletonList(java.util.Arrays.asList("00:00", "23:59")),
                "members_only", null, "flower_pre_sell", "");
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> all, Req req, Map<String, Object> into) {
        int p = Math.max(1, req.intParam("p", 1)), size = Math.max(1, req.intParam("size", 20));
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), from + size);
        into.put("next", to < all.size() ? p + 1 : 0);
        into.put("p", p);
        into.put("size", size);
        into.put("total", all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    /** ResponseBean<JuiceMenuData>: the drinks, paged. */
    synchronized Reply drinkMenu(Req req) {
        seed();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Goods g : goods.values()) if (g.storeType == 2 && !g.higo) all.add(goodsItem(g));
        Map<String, Object> data = Reply.obj();
        data.put("list", page(all, req, data));
        data.put("share_info", share("小着饮品"));
        return Reply.ok(data);
    }

    /** ResponseBean<JuiceSkuData>: a goods' skus with their stock, for the sku picker. */
    synchronized Reply skuDetail(Req req) {
        Goods g = goods(req.require("goods_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sku k : g.skus) {
            List<Map<String, Object>> props = new ArrayList<>();
            for (String[] p : k.props) props.add(Reply.obj("name", p[0], "value", p[1]));
            list.add(Reply.obj("goods_id", g.id, "sku_final_price", yuan(k.price), "sku_id", k.id, "sku_image", image(g.s("image")),
                    "sku_props_list", props, "sku_repertory", k.stock, "sku_status", k.stock > 0 ? 1 : 0,
                    "goods_name", g.s("goods_name"), "shop_id", g.shopId, "sku_count", 0, "shopping_cart_type", cartType(g)));
        }
        return Reply.ok(Reply.obj("goods_id", g.id, "shop_id", g.shopId, "goods_price", yuan(g.price()), "remark", g.s("goods_desc"),
                "main_image", image(g.s("image")), "sku_info", list, "goods_name", g.s("goods_name"),
                "shopping_cart_type", cartType(g)));
    }

    private static int cartType(Goods g) {
        return g.storeType == 1 ? 1 : 2;
    }

    private Map<String, Object> imageX(String key) {
        Map<String, Object> m = image(key);
        return Reply.obj("image_url", m.get("image_url"), "width", m.get("width"), "height", m.get("height"));
    }

    /** ResponseBean<DrinkListBean>: the goods of a list type (or of the Higo shops), by series. */
    synchronized Reply seriesList(Req req) {
        seed();
        boolean higo = "1".equals(req.param("higo_goods"));
        int type = req.intParam("type", 0);
        JsonObject lists = seed.getAsJsonObject("lists");
        JsonObject l = lists.getAsJsonObject(higo ? "higo" : String.valueOf(type));
        if (l == null) l = new JsonObject();
        List<Map<String, Object>> groups = new ArrayList<>();
        int sort = 0;
        for (JsonElement e : seed.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            List<Map<String, Object>> in = new ArrayList<>();
            for (Goods g : goods.values()) {
                if (g.series == Seed.num(s, "series_type", -1) && g.higo == higo && (higo || g.types.contains(type))) in.add(goodsItem(g));
            }
            if (in.isEmpty()) continue;
            groups.add(Reply.obj("goods_list", in, "series_type_sort", ++sort, "series_type_title", Seed.str(s, "title", ""),
                    "series_type_title_en", Seed.str(s, "title_en", "")));
        }
        String title = Seed.str(l, "title", "");
        return Reply.ok(Reply.obj("bottom_info", Reply.obj("image_info", imageX("shop/bottom.png")), "list", groups,
                "share_info", share(title), "image_info", imageX("shop/top.png"),
                "top_info", Reply.obj("desc", Seed.str(l, "desc", ""), "title", title, "image_info", imageX("shop/top.png"),
                        "woman_wear_info", imageX("shop/women.png"), "woman_wear_selected_info", imageX("shop/women_on.png"),
                        "man_wear_info", imageX("shop/men.png"), "man_wear_selected_info", imageX("shop/men_on.png"))));
    }

    /** ResponseBean<HotListBean>: the hot goods of a list type. */
    synchronized Reply hotList(Req req) {
        seed();
        int type = req.intParam("type", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Goods g : goods.values()) if (g.o.has("hot") && g.types.contains(type) && !g.higo) out.add(goodsItem(g));
        return Reply.ok(Reply.obj("list", out, "title", out.isEmpty() ? "" : "热卖单品"));
    }

    /** ResponseBean<VOIndexBean>: the fashion index, one category per clothing series. */
    synchronized Reply fashionIndex(Req req) {
        seed();
        List<Map<String, Object>> cats = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("series")) {
            JsonObject s = e.getAsJsonObject();
            int st = Seed.num(s, "series_type", 0);
            boolean has = false;
            for (Goods g : goods.values()) has |= g.series == st && g.storeType == 1 && !g.higo;
            if (has) cats.add(Reply.obj("image_info", imageX("shop/category.png"),
                    "url", link("high_fashion_list", Reply.obj("series_type", st, "banner_type", 0, "extend_type", ""))));
        }
        return Reply.ok(Reply.obj("bottom_info", Reply.obj("image_info", imageX("shop/bottom.png")), "category_list", cats,
                "category_name", "分类", "top_info", Reply.obj("banner_info", imageX("shop/top.png"), "banner_url", "",
                        "image_info", imageX("shop/top.png"))));
    }

    /** ResponseBean<VOGoodsListBean>: the goods of a clothing series, paged. */
    synchronized Reply fashionList(Req req) {
        seed();
        int st = req.intParam("series_type", 0);
        JsonObject series = null;
        for (JsonElement e : seed.getAsJsonArray("series")) if (Seed.num(e.getAsJsonObject(), "series_type", -1) == st) series = e.getAsJsonObject();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Goods g : goods.values()) if (g.series == st && g.storeType == 1 && !g.higo) all.add(goodsItem(g));
        Map<String, Object> data = Reply.obj();
        data.put("goods_list", page(all, req, data));
        String title = Seed.str(series, "title", "");
        data.put("bottom_info", Reply.obj("image_info", imageX("shop/bottom.png")));
        data.put("series_type_title", title);
        data.put("series_type_title_en", Seed.str(series, "title_en", ""));
        data.put("share_info", Reply.obj("share_desc", "小着", "share_icon", state.fileUrl("shop/top.png"), "share_title", title,
                "share_url", state.baseUrl + "h5/shop", "share_url_mini_program", ""));
        data.put("top_info", Reply.obj("banner_info", imageX("shop/top.png"), "banner_url", "", "image_info", imageX("shop/top.png")));
        return Reply.ok(data);
    }

    /** ResponseBean<GoodsInfoBean>: a goods' detail page. */
    synchronized Reply goodsDetail(Req req) {
        Goods g = goods(req.require("goods_id"));
        List<Map<String, Object>> slides = new ArrayList<>();
        JsonArray more = g.o.getAsJsonArray("slides");
        if (more != null) for (JsonElement e : more) slides.add(image(e.getAsString()));
        List<Map<String, Object>> images = new ArrayList<>(slides);
        images.add(0, image(g.s("image")));
        int stock = g.stock();
        Map<String, Object> none = Reply.obj("image_url", "", "width", 0, "height", 0);
        return Reply.ok(Reply.obj("add_bag_text", "加入购物袋", "bag_image_info", imageX("shop/icon.png"),
                "sold_out_image", stock > 0 ? none : imageX("shop/empty.png"),
                "bottom_info", Reply.obj("image_info", imageX("shop/bottom.png")), "brand_name", g.s("brand_name"),
                "buy_text", "立即购买", "delivery_text", g.storeType == 2 ? "可外送" : "", "shopping_cart_type", cartType(g),
                "delivery", g.storeType == 2 ? 1 : 0,
                "delivery_alert_info", Reply.obj("title", "外送说明", "desc", "外送限" + cities() + "，满起送价即可下单", "confirm_text", "知道了"),
                "customer_service_image_info", imageX("shop/icon.png"), "customer_service_link", "",
                "gls_info", Reply.obj("component_data", "", "component_tree", "", "router_id", ""), "gls_link", "",
                "goods_id", g.id, "goods_image", images, "goods_name", g.s("goods_name"), "goods_name_en", g.s("goods_name_en"),
                "goods_price", yuan(g.price()), "goods_price_desc", "", "original_price", yuan(g.price()),
                "goods_repertory", String.valueOf(stock), "alert_text", "", "in_sale_time", 1, "gls_padding", 0,
                "main_image", image(g.s("image")), "remark", g.s("goods_desc"), "sale_time_desc", "全天售卖",
                "slide_image", slides, "sold_out_type", stock > 0 ? 0 : 1,
                "share_info", Reply.obj("share_desc", g.s("goods_desc"), "share_icon", state.fileUrl(g.s("image")),
                        "share_title", g.s("goods_name"), "share_url", state.baseUrl + "h5/goods/" + g.id, "share_url_mini_program", "",
                        "share_card", null)));
    }

    private String cities() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed().getAsJsonArray("delivery_cities")) out.add(e.getAsString());
        return String.join("、", out);
    }

    // ---- cart (the goods of store type 1) ----

    private LinkedHashMap<String, Integer> cart(Req req) {
        return carts.computeIfAbsent(req.account.id, k -> new LinkedHashMap<>());
    }

    private static int count(Map<String, Integer> cart) {
        int n = 0;
        for (int q : cart.values()) n += q;
        return n;
    }

    /** ResponseBean<Map<String, String>>: {count}, the quantity in the cart. */
    synchronized Reply cartCount(Req req) {
        return Reply.ok(Reply.obj("count", String.valueOf(count(cart(req)))));
    }

    /** ResponseBean<CartItemDataList>: the cart's lines with their price and stock now. */
    synchronized Reply cartList(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : cart(req).entrySet()) {
            Sku k = sku(e.getKey());
            List<String> props = new ArrayList<>();
            for (String[] p : k.props) props.add(p[0] + "：" + p[1]);
            list.add(Reply.obj("account_id", String.valueOf(req.account.id), "goods_id", k.goods.id, "goods_name", k.goods.s("goods_name"),
                    "shopping_quantity", e.getValue(), "sku_id", k.id, "sku_image", image(k.goods.s("image")),
                    "sku_price", yuan(k.price), "sku_props", props, "sku_repertory", k.stock, "sku_status", "1",
                    "goods_link", goodsLink(k.goods)));
        }
        return Reply.ok(Reply.obj("list", list, "count", count(cart(req)),
                "empty_info", Reply.obj("empty_text", "购物袋还是空的", "image_url", state.fileUrl("shop/empty.png"))));
    }

    /** ResponseBean<ChangeCartItem>: op "change" sets a line's quantity, otherwise adds to it; never past the stock. */
    synchronized Reply cartAdd(Req req) {
        Sku k = sku(req.require("sku_id"));
        if (k.goods.storeType != 1) throw new ApiError(Reply.BAD_PARAM, "该商品不能加入购物袋");
        int n = req.intParam("shopping_quantity", 1);
        LinkedHashMap<String, Integer> cart = cart(req);
        int now = cart.getOrDefault(k.id, 0);
        int qty = "change".equals(req.param("op")) ? n : now + n;
        if (qty < 1) throw new ApiError(Reply.BAD_PARAM, "至少选择一件商品");
        if (qty > k.stock) throw new ApiError(CART_SHORT, "商品库存不足");
        cart.put(k.id, qty);
        return Reply.ok(Reply.obj("shopping_quantity", qty, "sku_id", k.id));
    }

    /** ResponseBean<Map<String, String>>: {result}, how many lines (sku_id, comma separated) left the cart. */
    synchronized Reply cartDelete(Req req) {
        int n = 0;
        for (String id : req.require("sku_id").split(",")) if (cart(req).remove(id.trim()) != null) n++;
        return Reply.ok(Reply.obj("result", String.valueOf(n)));
    }

    /** Lines of a buy list, [{sku_id, quantity}] (quantity a number or a numeric string). */
    private List<Line> lines(String json) {
        List<Line> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                int q = o.get("quantity").getAsInt();
                if (q < 1) throw new ApiError(Reply.BAD_PARAM, "至少选择一件商品");
                out.add(new Line(sku(o.get("sku_id").getAsString()), q));
            }
        } catch (ApiError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ApiError(Reply.BAD_PARAM, "商品信息有误");
        }
        if (out.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "至少选择一件商品");
        return out;
    }

    /** Lines of a Higo shopping list, [{shop_id, groups: [{skus: [{sku_id, quantity}]}]}]. */
    private List<Line> higoLines(String json) {
        JsonArray flat = new JsonArray();
        try {
            for (JsonElement shop : JsonParser.parseString(json).getAsJsonArray()) {
                for (JsonElement group : shop.getAsJsonObject().getAsJsonArray("groups")) {
                    flat.addAll(group.getAsJsonObject().getAsJsonArray("skus"));
                }
            }
        } catch (RuntimeException e) {
            throw new ApiError(Reply.BAD_PARAM, "商品信息有误");
        }
        return lines(flat.toString());
    }

    private static BigDecimal sum(List<Line> lines) {
        BigDecimal t = BigDecimal.ZERO;
        for (Line l : lines) t = t.add(l.amount());
        return t;
    }

    private static int quantity(List<Line> lines) {
        int n = 0;
        for (Line l : lines) n += l.qty;
        return n;
    }

    /** ResponseBean<CalculateAmountData>: the goods amount of the chosen lines. */
    synchronized Reply calculate(Req req) {
        BigDecimal t = sum(lines(req.require("buy_info_list")));
        return Reply.ok(Reply.obj("amount_remark", "不含运费，满" + yuan(money("free_shipping")) + "元包邮", "goods_amount", yuan(t), "total_text", "合计："));
    }

    // ---- addresses ----

    private List<Address> addresses(Req req) {
        return addresses.computeIfAbsent(req.account.id, k -> new ArrayList<>());
    }

    private Address address(Req req, String id) {
        for (Address a : addresses(req)) if (a.id.equals(id)) return a;
        throw new ApiError(Reply.BAD_PARAM, "地址不存在");
    }

    private Address defaultAddress(Req req) {
        for (Address a : addresses(req)) if (a.isDefault) return a;
        return null;
    }

    private boolean delivers(Address a) {
        for (JsonElement e : seed().getAsJsonArray("delivery_cities")) {
            if (e.getAsString().equals(a.city) || e.getAsString().equals(a.province)) return true;
        }
        return false;
    }

    /** AddressItem (and AddressInfo of the confirm screens). */
    private Map<String, Object> addressItem(Address a, boolean drinks) {
        boolean ok = !drinks || delivers(a);
        return Reply.obj("account_id", String.valueOf(a.account), "address_id", a.id, "buyer_id", String.valueOf(a.account),
                "city", a.city, "ctime", String.valueOf(a.ctime / 1000), "district", a.district, "id", Integer.parseInt(a.id),
                "is_default", a.isDefault ? 1 : 0, "mobile", a.mobile, "mtime", String.valueOf(a.mtime / 1000), "province", a.province,
                "receiver", a.receiver, "status", 1, "street", a.street, "room_number", a.room, "title", a.title,
                "longitude", a.lon, "latitude", a.lat, "zipcode", "",
                "support_delivery", ok ? 1 : 0, "support_delivery_text", ok ? "" : "超出配送范围，仅限" + cities());
    }

    private void fill(Address a, Req req) {
        String receiver = req.param("receiver", "").trim(), mobile = req.param("mobile", "").replaceAll("\\s", "");
        if (receiver.isEmpty() || receiver.equals("null")) throw new ApiError(Reply.BAD_PARAM, "请输入收货人姓名");
        if (!mobile.matches("1\\d{10}")) throw new ApiError(Reply.BAD_PARAM, "请输入正确手机号");
        String province = req.param("province", ""), city = req.param("city", "");
        if (province.isEmpty() || province.equals("null") || city.isEmpty() || city.equals("null")) throw new ApiError(Reply.BAD_PARAM, "请选择地址");
        a.receiver = receiver;
        a.mobile = mobile;
        a.province = province;
        a.city = city;
        a.district = req.param("district", "").equals("null") ? "" : req.param("district", "");
        a.street = req.param("street", "");
        a.room = req.param("room_number", "");
        a.title = req.param("title");
        a.lat = req.param("latitude");
        a.lon = req.param("longitude");
        a.mtime = state.now();
    }

    /** AddressBean: the default address first, then the newest, paged. */
    synchronized Reply addressList(Req req) {
        boolean drinks = "2".equals(req.param("type"));
        List<Address> sorted = new ArrayList<>(addresses(req));
        Collections.reverse(sorted);
        sorted.sort((x, y) -> Boolean.compare(y.isDefault, x.isDefault));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Address a : sorted) all.add(addressItem(a, drinks));
        Map<String, Object> data = Reply.obj();
        data.put("list", page(all, req, data));
        return Reply.ok(data);
    }

    /** CrerateAddressBean {address_id}; the first address becomes the default. */
    synchronized Reply addressCreate(Req req) {
        Address a = new Address(String.valueOf(nextAddress), req.account.id);
        fill(a, req);
        nextAddress++;
        a.ctime = a.mtime;
        a.isDefault = addresses(req).isEmpty();
        addresses(req).add(a);
        return Reply.ok(Reply.obj("address_id", a.id));
    }

    /** UpdateAddressBean {count}. */
    synchronized Reply addressUpdate(Req req) {
        fill(address(req, req.require("address_id")), req);
        return Reply.ok(Reply.obj("count", 1));
    }

    /** DefaultAddressBean: action_type 1 makes the address the default, 0 stops it being one. */
    synchronized Reply addressDefault(Req req) {
        Address a = address(req, req.require("address_id"));
        boolean on = !"0".equals(req.param("action_type", "1"));
        if (on) for (Address b : addresses(req)) b.isDefault = false;
        a.isDefault = on;
        return Reply.ok(1);
    }

    /** DefaultAddressBean; when the default goes, the newest other address becomes the default. */
    synchronized Reply addressDelete(Req req) {
        Address a = address(req, req.require("address_id"));
        addresses(req).remove(a);
        if (a.isDefault && !addresses(req).isEmpty()) addresses(req).get(addresses(req).size() - 1).isDefault = true;
        return Reply.ok(1);
    }

    // ---- confirm screens ----

    private Map<String, Object> skuImage(Sku k) {
        return image(k.goods.s("image"));
    }

    private Map<String, Object> text(String title, String text, int type, String helpTitle, String help) {
        Map<String, Object> icon = Reply.obj("image_url", state.fileUrl("shop/icon.png"), "image_width", 14, "image_height", 14);
        return Reply.obj("bold", 0, "text", text, "text_type", type, "title", title, "arrive_pay_text", "",
                "title_desc", Reply.obj("icon", icon, "text", help, "title", helpTitle));
    }

    /** Shipping of the goods orders: free for self pick-up and from the free-shipping amount. */
    private BigDecimal shipping(BigDecimal goodsAmount, int expressType) {
        return expressType == 2 && goodsAmount.compareTo(money("free_shipping")) < 0 ? money("shipping_fee") : BigDecimal.ZERO;
    }

    private List<Map<String, Object>> goodsSkuInfo(List<Line> lines) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Line l : lines) {
            out.add(Reply.obj("goods_name", l.sku.goods.s("goods_name"), "category_name", l.sku.goods.s("category_name"),
                    "quantity", l.qty, "sku_image_info", skuImage(l.sku), "sku_price", yuan(l.sku.price), "sku_props_list", l.sku.propTexts(),
                    "sku_id", l.sku.id, "sku_repertory", l.sku.stock, "delivery", 1, "not_support_delivery_text", "", "invalid_delivery_text", ""));
        }
        return out;
    }

    private Map<String, Object> expressTypes(int selected) {
        return Reply.obj("title", "配送方式", "list", java.util.Arrays.asList(
                Reply.obj("express_type", 1, "text", "门店自提", "selected", selected == 1 ? 1 : 0),
                Reply.obj("express_type", 2, "text", "快递到家", "selected", selected == 2 ? 1 : 0)));
    }

    private Map<String, Object> goodsConfirmData(Req req, List<Line> lines, int expressType) {
        BigDecimal g = sum(lines), ship = shipping(g, expressType);
        Address a = defaultAddress(req);
        List<Map<String, Object>> texts = new ArrayList<>();
        texts.add(text("商品金额", yuan(g), 2, null, ""));
        texts.add(text("运费", yuan(ship), 3, "运费说明", "满" + yuan(money("free_shipping")) + "元包邮，自提免运费"));
        return Reply.obj("address_info", a == null ? null : addressItem(a, false),
                "amount_info", Reply.obj("goods_amount", yuan(g), "payable_amount", yuan(g.add(ship)), "shipping_fee", yuan(ship)),
                "goods_sku_info", goodsSkuInfo(lines), "order_text_list", texts,
                "page_config", Reply.obj("address_placeholder", "添加收货地址后才能下单", "address_title", "请添加收货地址",
                        "button_text", "提交订单", "payable_amount_text", "实付款：", "quantity_text", "共" + quantity(lines) + "件"),
                "express_type_info", expressTypes(expressType), "shop_list", new ArrayList<>(), "is_gift", 0, "type", 1);
    }

    /** OrderConfirmBean: the goods, their amounts and the default address. */
    synchronized Reply goodsConfirm(Req req) {
        int express = req.intParam("express_type", 2);
        return Reply.ok(goodsConfirmData(req, lines(req.require("buy_info_list")), express));
    }

    private JsonObject shop(String shopId) {
        for (JsonElement e : seed().getAsJsonArray("shops")) if (Seed.str(e.getAsJsonObject(), "shop_id", "").equals(shopId)) return e.getAsJsonObject();
        throw new ApiError(Reply.BAD_PARAM, "门店不存在");
    }

    private static List<Map<String, Object>> pickUpTimes() {
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(Reply.obj("id", 1, "text", "今天 14:00-18:00"));
        out.add(Reply.obj("id", 2, "text", "明天 10:00-18:00"));
        return out;
    }

    /** OrderConfirmBean of Higo goods: one shop, picked up there (or sent), with its pick-up times. */
    synchronized Reply higoConfirm(Req req) {
        List<Line> lines = higoLines(req.require("shopping"));
        int express = req.intParam("express_type", 1);
        String shopId = lines.get(0).sku.goods.shopId;
        if (shopId == null) throw new ApiError(Reply.BAD_PARAM, "商品信息有误");
        JsonObject shop = shop(shopId);
        Map<String, Object> data = goodsConfirmData(req, lines, express);
        List<Map<String, Object>> skus = new ArrayList<>();
        for (Line l : lines) {
            Map<String, Object> img = skuImage(l.sku);
            img.put("fdfs_path", "");
            img.put("higo_path", "");
            img.put("image_path", l.sku.goods.s("image"));
            img.put("image_poster", "");
            img.put("image_size", "0");
            img.put("mfs_path", "");
            double price = l.sku.price.doubleValue();
            skus.add(Reply.obj("art_no", l.sku.id, "brand_name", l.sku.goods.s("brand_name"), "color_name", "", "currency_unit", "CNY",
                    "current_price", price, "departure_name", Seed.str(shop, "city_name", ""), "goods_desc", l.sku.goods.s("goods_desc"),
                    "goods_icons", new ArrayList<>(), "goods_id", l.sku.goods.id, "goods_name", l.sku.goods.s("goods_name"),
                    "main_image", img, "original_price", price, "price_desc", "", "producing_area", "", "quality", "", "quality_unit", "",
                    "quantity", String.valueOf(l.qty), "root_category_name", l.sku.goods.s("category_name"),
                    "shopping_quantity", String.valueOf(l.qty), "size_name", "", "sku_final_price", price, "sku_final_price_cny", price,
                    "sku_id", l.sku.id, "sku_list_price_cny", price, "stock", String.valueOf(l.sku.stock), "store_type", "1", "use_transprot", "0"));
        }
        BigDecimal g = sum(lines), ship = shipping(g, express);
        Map<String, Object> option = Reply.obj("estimated_days", "3", "eta_label", "", "express_fee", ship.intValue(), "express_fee_desc", "",
                "freight", ship.intValue(), "icon", "", "is_identify", 0, "name", "门店发货", "path_id", shopId + "-1", "selected", true,
                "send_desc", "", "tariff", 0, "type", "1");
        data.put("shop_list", Collections.singletonList(Reply.obj("city_name", Seed.str(shop, "city_name", ""),
                "fee_info", Reply.obj("freight_amount", ship.intValue(), "goods_amount", g.doubleValue(), "payable_amount", g.add(ship).doubleValue(),
                        "shop_coupon_amount", 0, "tariff_amount", 0, "total_amount", g.add(ship).doubleValue(), "total_amount_unfreight", g.doubleValue()),
                "group_header", Seed.str(shop, "shop_name", ""),
                "groups", Collections.singletonList(Reply.obj("express_info", Reply.obj("options", Collections.singletonList(option), "title", "配送"),
                        "skus", skus)),
                "shop_coupon_id", "", "shop_coupon_info", new ArrayList<>(), "shop_discount", new ArrayList<>(), "shop_id", shopId,
                "shop_name", Seed.str(shop, "shop_name", ""))));
        data.put("self_pick_up_address", Reply.obj("address_id", Seed.str(shop, "pick_up_address_id", "")));
        data.put("plan_arrive_time_info", Reply.obj("title", "自提时间", "is_show", 1, "select_title", "选择自提时间", "select_button_text", "确定",
                "list", pickUpTimes()));
        return Reply.ok(data);
    }

    /** Drink orders: 1 picked up at the store, 5 delivered to an address in the delivery cities. */
    private Map<String, Object> drinkConfirmData(Req req, List<Line> lines, int express, boolean packing, Address a) {
        boolean give = express == 5;
        BigDecimal g = sum(lines);
        int qty = quantity(lines);
        BigDecimal pack = packing ? money("packing_fee").multiply(BigDecimal.valueOf(qty)) : BigDecimal.ZERO;
        BigDecimal fee = give ? money("delivery_fee") : BigDecimal.ZERO;
        List<Map<String, Object>> texts = new ArrayList<>();
        texts.add(text("商品金额", yuan(g), 2, null, ""));
        if (packing) texts.add(text("打包费", yuan(pack), 3, null, ""));
        if (give) texts.add(text("配送费", yuan(fee), 3, "配送说明", "外送仅限" + cities()));
        boolean canDeliver = !give || (a != null && delivers(a));
        Map<String, Object> data = Reply.obj("amount_info", Reply.obj("goods_amount", yuan(g), "payable_amount", yuan(g.add(pack).add(fee))),
                "can_create_delivery_order", canDeliver ? 1 : 0, "type", 2,
                "eat_type_list", Collections.singletonList(Reply.obj("eat_type", 2, "eat_type_text", "打包带走", "is_selected", 1)),
                "goods_sku_info", goodsSkuInfo(lines),
                "packing_info", Reply.obj("packing_fee", yuan(money("packing_fee")), "packing_quantity", qty,
                        "title", "打包（¥" + yuan(money("packing_fee")) + "/杯）", "desc", "", "payable_amount", yuan(pack)),
                "page_config", Reply.obj("address_title", "请添加收货地址", "address_placeholder", "外送需要收货地址", "button_text", "去支付",
                        "payable_amount_text", "实付：", "total_text", "商品金额"),
                "plan_arrive_time_info", Reply.obj("list", java.util.Arrays.asList(
                        Reply.obj("id", 1, "text", give ? "尽快送达" : "尽快取餐", "value", 0),
                        Reply.obj("id", 2, "text", "30分钟后", "value", 30)),
                        "placeholder", "", "select_button_text", "确定", "select_title", "选择时间", "title", give ? "送达时间" : "取餐时间"),
                "address_info", give && a != null ? addressItem(a, true) : null,
                "express_type_info", Reply.obj("title", "取餐方式", "list", java.util.Arrays.asList(
                        Reply.obj("express_type", 1, "text", "到店自取", "selected", give ? 0 : 1),
                        Reply.obj("express_type", 5, "text", "外送", "selected", give ? 1 : 0))),
                "order_text_list", texts);
        if (give && a != null && !canDeliver) {
            data.put("delivery_alert_info", Reply.obj("title", "超出配送范围", "desc", "外送仅限" + cities() + "，请换一个地址或到店自取",
                    "button_text", "知道了"));
        }
        return data;
    }

    private Address chosenAddress(Req req) {
        String id = req.param("address_id");
        return id == null || id.equals("null") ? defaultAddress(req) : address(req, id);
    }

    /** OrderDrinkConfirmBean. */
    synchronized Reply drinkConfirm(Req req) {
        int express = req.intParam("express_type", 1);
        return Reply.ok(drinkConfirmData(req, lines(req.require("buy_info_list")), express, "1".equals(req.param("need_packing")),
                chosenAddress(req)));
    }

    // ---- orders ----

    private static Map<String, Object> validItem(Line l, Map<String, Object> image) {
        return Reply.obj("quantity", l.qty, "sku_id", l.sku.id, "sku_image_info", image);
    }

    /**
     * Lines whose stock is short answer SOME_INVALID (the rest may still be bought) or ALL_INVALID;
     * otherwise their stock is taken and the order waits for payment.
     */
    private Order place(Req req, List<Line> lines, int orderType, int express, Address a) {
        List<Map<String, Object>> valid = new ArrayList<>(), invalid = new ArrayList<>();
        for (Line l : lines) (l.sku.stock >= l.qty ? valid : invalid).add(validItem(l, skuImage(l.sku)));
        if (!invalid.isEmpty()) {
            throw new Refused(valid.isEmpty() ? ALL_INVALID : SOME_INVALID, valid.isEmpty() ? "商品已售罄" : "部分商品库存不足",
                    Reply.obj("invalid_list", invalid, "valid_list", valid));
        }
        Order o = new Order();
        o.id = nextOrder++;
        o.account = req.account.id;
        o.orderNo = "8" + o.id;
        o.payId = 900000000L + o.id;
        o.orderType = orderType;
        o.expressType = express;
        o.address = a;
        o.ctime = state.now();
        o.lines.addAll(lines);
        for (Line l : lines) l.sku.stock -= l.qty;
        o.goods = sum(lines);
        orders.put(o.id, o);
        LinkedHashMap<String, Integer> cart = cart(req);
        for (Line l : lines) cart.remove(l.sku.id);
        return o;
    }

    /** An envelope error that carries data (the invalid lines of an order). */
    static final class Refused extends ApiError {
        private static final long serialVersionUID = 1L;
        final Object data;

        Refused(int code, String message, Object data) {
            super(code, message);
            this.data = data;
        }
    }

    private String orderLink(Order o) {
        return o.orderType == 2 ? link("drink_order_detail", Reply.obj("order_id", String.valueOf(o.id)))
                : link("secret_order_detail", Reply.obj("order_id", String.valueOf(o.id)));
    }

    private Map<String, Object> created(Order o) {
        List<Map<String, Object>> valid = new ArrayList<>();
        for (Line l : o.lines) valid.add(validItem(l, skuImage(l.sku)));
        return Reply.obj("invalid_list", new ArrayList<>(), "valid_list", valid, "order_id", String.valueOf(o.id), "order_no", o.orderNo,
                "pay_id", String.valueOf(o.payId), "payable_amount", yuan(o.payable), "pay_success_url", orderLink(o),
                "pay_fail_url", orderLink(o));
    }

    /** ResponseBean<CreateOrderData>: order_type 1 goods (express 1 pick-up, 2 sent to address_id), 2 drinks. */
    synchronized Reply create(Req req) {
        try {
            List<Line> lines = lines(req.require("buy_info_list"));
            int type = req.intParam("order_type", 1), express = req.intParam("express_type", type == 2 ? 1 : 2);
            for (Line l : lines) {
                if ((l.sku.goods.storeType == 2) != (type == 2) || l.sku.goods.higo) throw new ApiError(Reply.BAD_PARAM, "商品信息有误");
            }
            boolean needsAddress = type == 2 ? express == 5 : express == 2;
            Address a = null;
            if (needsAddress) {
                String id = req.param("address_id");
                if (id == null || id.equals("null")) throw new ApiError(Reply.BAD_PARAM, "请选择收货地址");
                a = address(req, id);
                if (type == 2 && !delivers(a)) throw new ApiError(Reply.BAD_PARAM, "超出配送范围，仅限" + cities());
            }
            Order o = place(req, lines, type, express, a);
            if (type == 2) {
                o.packing = "1".equals(req.param("need_packing"));
                o.packingFee = o.packing ? money("packing_fee").multiply(BigDecimal.valueOf(quantity(lines))) : BigDecimal.ZERO;
                o.shipping = express == 5 ? money("delivery_fee") : BigDecimal.ZERO;
            } else {
                o.shipping = shipping(o.goods, express);
            }
            o.payable = o.goods.add(o.packingFee).add(o.shipping);
            return Reply.ok(created(o));
        } catch (Refused e) {
            return Reply.envelope(200, e.code, e.getMessage(), e.data);
        }
    }

    /** ResponseBean<CreateHigoOrderBean>: a Higo order, picked up at the shop (express 1) or sent (2). */
    synchronized Reply higoCreate(Req req) {
        try {
            List<Line> lines = higoLines(req.require("shopping"));
            int express = req.intParam("express_type", 1);
            String shopId = lines.get(0).sku.goods.shopId;
            for (Line l : lines) if (!l.sku.goods.higo || !l.sku.goods.shopId.equals(shopId)) throw new ApiError(Reply.BAD_PARAM, "商品信息有误");
            JsonObject shop = shop(shopId);
            String addr = req.param("addr_id");
            Address a = null;
            if (express == 1) {
                if (!Seed.str(shop, "pick_up_address_id", "").equals(addr)) throw new ApiError(Reply.BAD_PARAM, "请选择自提门店");
            } else {
                if (addr == null) throw new ApiError(Reply.BAD_PARAM, "请选择收货地址");
                a = address(req, addr);
            }
            String time = null;
            for (Map<String, Object> t : pickUpTimes()) if (String.valueOf(t.get("id")).equals(req.param("plan_arrive_time_id"))) time = (String) t.get("text");
            if (express == 1 && time == null) throw new ApiError(Reply.BAD_PARAM, "请选择自提时间");
            Order o = place(req, lines, 1, express, a);
            o.fromType = 0;
            o.shopId = shopId;
            o.timeText = time == null ? "" : time;
            o.shipping = shipping(o.goods, express);
            o.payable = o.goods.add(o.shipping);
            return Reply.ok(Reply.obj("coupon_max_value", "0", "data", higoPayData(o), "group_buying_id", 0, "has_coupon", 0,
                    "mls_flag", "20", "xz_pay_success_url", orderLink(o), "xz_pay_fail_url", orderLink(o),
                    "mls_userinfo", Reply.obj("user_id", String.valueOf(o.account)), "pay_id", String.valueOf(o.payId)));
        } catch (Refused e) {
            return Reply.envelope(200, e.code, e.getMessage(), e.data);
        }
    }

    private Map<String, Object> higoPayData(Order o) {
        return Reply.obj("HMAC", state.randomHex(8), "busiTypeId", "1", "merchantId", "xiaozhuo", "orderNo", o.orderNo,
                "transTypeId", "1", "userIdOrderMac", state.randomHex(8), "version", "1");
    }

    /** An unpaid order closes once order_close_minutes have passed; its goods go back to stock. */
    private void age(Order o) {
        if (o.status == WAIT_PAY && state.now() - o.ctime > closeMillis()) close(o);
    }

    private long closeMillis() {
        return Seed.num(seed(), "order_close_minutes", 30) * 60000L;
    }

    private void close(Order o) {
        o.status = CLOSED;
        for (Line l : o.lines) l.sku.stock += l.qty;
    }

    private Order order(Req req, String id) {
        Order o = null;
        try {
            o = id == null ? null : orders.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (o == null || o.deleted || o.account != req.account.id) throw new ApiError(Reply.BAD_PARAM, "订单不存在");
        age(o);
        return o;
    }

    private Order orderByNo(Req req, String no) {
        for (Order o : orders.values()) {
            if (o.orderNo.equals(no) && !o.deleted && o.account == req.account.id) {
                age(o);
                return o;
            }
        }
        throw new ApiError(Reply.BAD_PARAM, "订单不存在");
    }

    private String statusText(Order o) {
        switch (o.status) {
            case WAIT_PAY: return "待付款";
            case WAIT_SEND: return o.orderType == 2 ? "制作中" : "待发货";
            case WAIT_RECEIVE: return o.orderType == 2 ? (o.expressType == 5 ? "配送中" : "待取餐") : (o.expressType == 1 ? "待自提" : "待收货");
            case DONE: return "交易成功";
            default: return "已取消";
        }
    }

    private String statusDesc(Order o) {
        switch (o.status) {
            case WAIT_PAY: return "请在" + Seed.num(seed(), "order_close_minutes", 30) + "分钟内完成支付，超时订单将自动取消";
            case WAIT_SEND: return "商家正在准备商品";
            case WAIT_RECEIVE: return o.expressType == 1 ? "请于" + (o.timeText.isEmpty() ? "营业时间" : o.timeText) + "到店自提" : "商品已发出";
            case DONE: return "感谢您的购买";
            default: return "订单已取消";
        }
    }

    private static List<Map<String, Object>> buttons(Order o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o.status == WAIT_PAY) {
            out.add(Reply.obj("button_style_type", 2, "button_type", "cancel_order", "text", "取消订单"));
            out.add(Reply.obj("button_style_type", 1, "button_type", "pay", "text", "去支付"));
        } else if (o.status == WAIT_RECEIVE) {
            out.add(Reply.obj("button_style_type", 1, "button_type", "receive_order", "text", "确认收货"));
        } else if (o.status == DONE || o.status == CLOSED) {
            out.add(Reply.obj("button_style_type", 2, "button_type", "delete_order", "text", "删除订单"));
        }
        return out;
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    /** OrderListItem. */
    private Map<String, Object> listItem(Order o) {
        List<Map<String, Object>> items = new ArrayList<>();
        int i = 0;
        for (Line l : o.lines) {
            items.add(Reply.obj("item_id", o.id + "-" + (++i), "goods_id", l.sku.goods.id, "goods_name", l.sku.goods.s("goods_name"),
                    "shopping_quantity", String.valueOf(l.qty), "sku_final_price", yuan(l.sku.price), "sku_id", l.sku.id,
                    "sku_image_info", skuImage(l.sku), "sku_props_list", l.sku.propTexts()));
        }
        return Reply.obj("item_list", items, "order_button_list", buttons(o), "order_date", time(o.ctime), "order_id", String.valueOf(o.id),
                "order_from_type", o.fromType, "order_status_text", statusText(o),
                "order_status_text_color", o.status == DONE || o.status == CLOSED ? 1 : 0, "pay_id", String.valueOf(o.payId),
                "payable_amount", yuan(o.payable), "order_detail_url", orderLink(o), "total_quantity", quantity(o.lines),
                "total_quantity_text", "共" + quantity(o.lines) + "件");
    }

    /** OrderListBean: the user's orders, newest first, of an order_type (0: all) and (order_list_type 1-4) a state; order_id picks one. */
    synchronized Reply orderList(Req req) {
        String type = req.param("order_type"), listType = req.param("order_list_type", "0"), one = req.param("order_id");
        int wanted = Integer.parseInt(listType.matches("[0-4]") ? listType : "0");
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.account != req.account.id || o.deleted) continue;
            age(o);
            if (type != null && !type.equals("0") && !type.equals(String.valueOf(o.orderType))) continue;
            if (wanted != 0 && o.status != wanted) continue;
            if (one != null && !one.equals(String.valueOf(o.id))) continue;
            mine.add(0, o);
        }
        List<Map<String, Object>> all = new ArrayList<>();
        for (Order o : mine) all.add(listItem(o));
        Map<String, Object> data = Reply.obj("empty_info", Reply.obj("empty_text", "还没有订单", "image_url", state.fileUrl("shop/empty.png")),
                "invoice", Reply.obj("is_show", 0, "text", "", "url", ""),
                "empty_list_logo", Reply.obj("image_url", state.fileUrl("shop/empty.png"), "image_width", "120", "image_height", "120"),
                "empty_list_title", "还没有订单");
        data.put("list", page(all, req, data));
        data.put("total", String.valueOf(all.size()));
        return Reply.ok(data);
    }

    private Map<String, Object> icon(String key, int w, int h) {
        return Reply.obj("image_url", state.fileUrl(key), "image_width", w, "image_height", h);
    }

    /** OrderDetailData and DrinkOrderDetailData (one endpoint serves both). */
    synchronized Reply orderDetail(Req req) {
        Order o = order(req, req.require("order_id"));
        List<Map<String, Object>> items = new ArrayList<>();
        int i = 0;
        for (Line l : o.lines) {
            items.add(Reply.obj("after_sale_status_text", "", "item_id", o.id + "-" + (++i), "goods_id", Long.parseLong(l.sku.goods.id),
                    "goods_name", l.sku.goods.s("goods_name"), "shopping_quantity", l.qty, "sku_final_price", yuan(l.sku.price),
                    "sku_id", Long.parseLong(l.sku.id), "sku_image_info", skuImage(l.sku), "sku_props", l.sku.propTexts(),
                    "redirect_url", goodsLink(l.sku.goods)));
        }
        List<Map<String, Object>> texts = new ArrayList<>();
        texts.add(text("商品金额", yuan(o.goods), 2, null, ""));
        if (o.packing) texts.add(text("打包费", yuan(o.packingFee), 3, null, ""));
        texts.add(text(o.orderType == 2 ? "配送费" : "运费", yuan(o.shipping), 3, null, ""));
        List<Map<String, Object>> payInfo = new ArrayList<>();
        payInfo.add(Reply.obj("is_copy", 1, "title", "订单编号", "value", o.orderNo));
        payInfo.add(Reply.obj("is_copy", 0, "title", "下单时间", "value", time(o.ctime)));
        if (o.paidAt > 0) payInfo.add(Reply.obj("is_copy", 0, "title", "支付时间", "value", time(o.paidAt)));
        if (!o.timeText.isEmpty()) payInfo.add(Reply.obj("is_copy", 0, "title", "自提时间", "value", o.timeText));
        boolean unpaid = o.status == WAIT_PAY;
        int left = unpaid ? (int) Math.max(0, (o.ctime + closeMillis() - state.now()) / 1000) : 0;
        Map<String, Object> address = null;
        if (o.address != null) {
            Address a = o.address;
            address = Reply.obj("icon", icon("shop/icon.png", 16, 16), "info", Reply.obj("receiver_name", a.receiver, "receiver_mobile", a.mobile,
                    "receiver_address", a.province + (a.city.equals(a.province) ? "" : a.city) + a.district + a.street + a.room));
        }
        Map<String, Object> express = null;
        if (o.address != null && (o.status == WAIT_RECEIVE || o.status == DONE)) {
            express = Reply.obj("icon", icon("shop/icon.png", 16, 16), "title", "物流信息",
                    "list", Collections.singletonList(Reply.obj("is_copy", 1, "title", "运单号", "value", "XZ" + o.orderNo)));
        }
        Invoice inv = o.invoiceId == null ? null : invoices.get(o.invoiceId);
        Map<String, Object> invoice = Reply.obj("invoice_detail", inv == null ? new ArrayList<>() : java.util.Arrays.asList(
                Reply.obj("content_title", "发票抬头：", "content_desc", "个人"),
                Reply.obj("content_title", "发票金额：", "content_desc", "¥" + yuan(o.payable))),
                "invoice_id", inv == null ? null : inv.id, "status", inv == null ? "0" : "1", "status_text", inv == null ? "" : "已开具",
                "status_title", "电子发票", "success_text", "查看发票",
                "invoice_url", inv == null ? "" : link("invoice_detail", Reply.obj("invoice_id", inv.id)));
        Map<String, Object> data = Reply.obj("address", address, "express", express, "order_button_list", buttons(o), "order_id", o.id,
                "order_item", Reply.obj("list", items, "redirect_info", Reply.obj("icon", null, "redirect_url", null, "title", null)),
                "order_status_text", statusText(o), "order_status_text_desc", statusDesc(o), "order_text_list", texts,
                "pay_id", o.payId, "pay_info_list", payInfo, "payable_amount", yuan(o.payable),
                "payable_amount_text", unpaid ? "需付款" : "实付款",
                "wait_pay_info", Reply.obj("is_show", unpaid ? 1 : 0, "need_pay_text", "需付款：", "order_close_seconds", left,
                        "payable_amount", yuan(o.payable)),
                "kf_account_id", 0, "invoice_info", invoice,
                "contact", Reply.obj("phone", "", "image_info", Reply.obj("image_url", "", "image_width", 0, "image_height", 0)),
                "delivery_info", new ArrayList<>(),
                "take_word", Reply.obj("text", "取餐口令", "word", o.orderType == 2 && (o.status == WAIT_SEND || o.status == WAIT_RECEIVE)
                        ? o.orderNo.substring(o.orderNo.length() - 4) : null),
                "order_icon", icon("shop/status.png", 92, 40), "energy_info", null);
        return Reply.ok(data);
    }

    private static Reply done(Object data, String message) {
        return Reply.envelope(200, Reply.OK, message, data);
    }

    /** ResponseBean<Boolean>: an unpaid order is cancelled, its goods go back to stock. */
    synchronized Reply cancel(Req req) {
        Order o = order(req, req.require("order_id"));
        if (o.status != WAIT_PAY) throw new ApiError(Reply.BAD_PARAM, "订单当前不能取消");
        close(o);
        return done(true, "订单已取消");
    }

    /** ResponseBean<Int>: a sent order is received, which completes it and issues its electronic invoice. */
    synchronized Reply receive(Req req) {
        Order o = order(req, req.require("order_id"));
        if (o.status != WAIT_RECEIVE) throw new ApiError(Reply.BAD_PARAM, "订单当前不能确认收货");
        o.status = DONE;
        Invoice inv = new Invoice(String.valueOf(nextInvoice++), o);
        invoices.put(inv.id, inv);
        o.invoiceId = inv.id;
        byte[] pdf = invoicePdf(inv);
        state.putFile("invoice/" + inv.id + ".pdf", pdf, "application/pdf", UploadHandler.etag(pdf));
        return done(1, "已确认收货");
    }

    /** ResponseBean<Int>: a finished or cancelled order leaves the list. */
    synchronized Reply delete(Req req) {
        Order o = order(req, req.require("order_id"));
        if (o.status != DONE && o.status != CLOSED) throw new ApiError(Reply.BAD_PARAM, "订单当前不能删除");
        o.deleted = true;
        return done(1, "订单已删除");
    }

    private Order orderByPayId(Req req, String payId) {
        for (Order o : orders.values()) {
            if (String.valueOf(o.payId).equals(payId) && !o.deleted && o.account == req.account.id) {
                age(o);
                return o;
            }
        }
        throw new ApiError(Reply.BAD_PARAM, "订单不存在");
    }

    /** ResponseBean<OrderNoData>: the order number to pay; an order no longer waiting for payment answers NOT_PAYABLE. */
    synchronized Reply orderPay(Req req) {
        Order o = orderByPayId(req, req.require("pay_id"));
        if (o.status != WAIT_PAY) throw new ApiError(NOT_PAYABLE, o.status == CLOSED ? "订单已关闭" : "订单已支付");
        return done(Reply.obj("order_no", o.orderNo), "");
    }

    private List<Map<String, Object>> gateways() {
        return Collections.singletonList(Reply.obj("bank_code", BANK_CODE, "bank_img", state.fileUrl("shop/icon.png"), "bank_name", "微信支付",
                "desc", "", "pm_code", PM_CODE, "sub_img", ""));
    }

    /** ResponseBean<PayModeData>: how the order can be paid (WeChat Pay). */
    synchronized Reply payMode(Req req) {
        Order o = orderByNo(req, req.require("order_no"));
        if (o.status != WAIT_PAY) throw new ApiError(NOT_PAYABLE, "订单无需支付");
        return done(Reply.obj("button_text", "微信支付 ¥" + yuan(o.payable), "desc", "订单编号 " + o.orderNo, "gateway_list", gateways(),
                "order_no", Long.parseLong(o.orderNo), "payable_amount", yuan(o.payable), "amount", yuan(o.payable), "title", "确认付款",
                "if_alert", 0, "order_id", String.valueOf(o.id), "order_type", String.valueOf(o.orderType)), "");
    }

    /** A WeChat Pay prepay request (the body the app hands to the WeChat SDK); recorded on the order. */
    private String prepay(Req req, Order o, String pmCode, String bankCode) {
        if (!PM_CODE.equals(pmCode) || !BANK_CODE.equals(bankCode)) throw new ApiError(Reply.BAD_PARAM, "不支持的支付方式");
        if (o.status != WAIT_PAY) throw new ApiError(NOT_PAYABLE, "订单无需支付");
        // The prepay id here is random text, and the appid, partnerid and sign that follow are
        // fixed or random values. With WeChat Pay, the prepay id comes back from WeChat Pay's
        // order API, and the app request carries the merchant's registered app id and partner id
        // plus a sign computed over its other fields with the merchant key. The package value
        // Sign=WXPay and the timestamp in seconds do follow that request format.
        String prepayId = "wx" + state.randomHex(10);
        o.payRequests.add(Reply.obj("pm_code", pmCode, "bank_code", bankCode, "prepay_id", prepayId, "amount", yuan(o.payable), "time", state.now()));
        return Reply.GSON.toJson(Reply.obj("appid", "wx_stub_app", "partnerid", "stub_merchant", "prepayid", prepayId,
                "noncestr", state.randomHex(8), "timestamp", String.valueOf(state.now() / 1000), "package", "Sign=WXPay",
                "sign", state.randomHex(16)));
    }

    private Map<String, Object> payData(Order o, String body, String pmCode, String bankCode, Req req) {
        return Reply.obj("bankcode", bankCode, "body", body, "orderamount", yuan(o.payable), "orderno", o.orderNo, "payamount", yuan(o.payable),
                "payid", String.valueOf(o.payId), "pmcode", pmCode, "risklevel", "0", "sdk_support_flag", "1",
                "userid", String.valueOf(req.account.id));
    }

    /** ResponseBean<PayData>: the WeChat prepay request of an unpaid order. */
    synchronized Reply payInfo(Req req) {
        Order o = orderByNo(req, req.require("order_no"));
        String pm = req.require("pm_code"), bank = req.require("bank_code");
        return done(payData(o, prepay(req, o, pm, bank), pm, bank, req), "");
    }

    /** ResponseBean<HigoOrdetPayBean>: the order number of a Higo order to pay. */
    synchronized Reply higoOrderPay(Req req) {
        Order o = order(req, req.require("order_id"));
        if (o.status != WAIT_PAY) throw new ApiError(NOT_PAYABLE, "订单无需支付");
        return done(Reply.obj("coupon_max_value", "0", "data", higoPayData(o), "has_coupon", 0, "mls_flag", "20",
                "mls_userinfo", Reply.obj("user_id", String.valueOf(o.account)), "pay_id", String.valueOf(o.payId)), "");
    }

    /** ResponseBean<HigoOrderChanne>: how a Higo order can be paid. */
    synchronized Reply higoChannels(Req req) {
        Order o = orderByNo(req, req.require("order_no"));
        if (o.status != WAIT_PAY) throw new ApiError(NOT_PAYABLE, "订单无需支付");
        List<Map<String, Object>> gw = gateways();
        return done(Reply.obj("button_text", "微信支付 ¥" + yuan(o.payable), "desc", "订单编号 " + o.orderNo, "gateway_list", gw,
                "help_list", new ArrayList<>(), "order_no", o.orderNo, "pay_amount", yuan(o.payable), "pay_fail_text", "支付失败",
                "pay_success_text", "支付成功", "pay_text", "支付", "payable_amount", yuan(o.payable),
                "quality_guarantee_info", Reply.obj("image_height", 0, "image_redirect_url", "", "image_url", "", "image_width", 0),
                "title", "确认付款"), "");
    }

    /** ResponseBean<HigoOrderPayBean>: the WeChat prepay request of a Higo order, for the amount it owes. */
    synchronized Reply higoPayInfo(Req req) {
        Order o = orderByNo(req, req.require("pay_order_id"));
        if (new BigDecimal(req.require("pay_amount")).compareTo(o.payable) != 0) throw new ApiError(Reply.BAD_PARAM, "支付金额有误");
        String pm = req.require("pm_code"), bank = req.require("bank_code");
        return done(payData(o, prepay(req, o, pm, bank), pm, bank, req), "");
    }

    // ---- invoices ----

    private Invoice invoice(Req req) {
        Invoice inv = invoices.get(req.require("invoice_id"));
        if (inv == null || inv.order.account != req.account.id) throw new ApiError(Reply.BAD_PARAM, "发票不存在");
        return inv;
    }

    /** ResponseBean<InvoiceData>: the electronic invoice (a PDF in the file store) of a completed order. */
    synchronized Reply invoiceDetail(Req req) {
        Invoice inv = invoice(req);
        return Reply.ok(Reply.obj("buyer_email", inv.email, "file_id", inv.id, "file_path", state.fileUrl("invoice/" + inv.id + ".pdf"),
                "invoice_id", inv.id, "invoice_tips", Reply.obj("tips_desc", "电子发票与纸质发票具有同等法律效力", "tips_title", "温馨提示",
                        "tips_title_image", state.fileUrl("shop/icon.png")),
                "pop_button_text", "发送", "pop_title_text", "发送到邮箱", "save_button_text", "保存到相册", "send_button_text", "发送到邮箱",
                "tips_type", "1", "top_title_text", "电子发票"));
    }

    /** ResponseBean<Any>: remembers the address and sends the invoice there. */
    synchronized Reply invoiceEmail(Req req) {
        Invoice inv = invoice(req);
        String email = req.require("buyer_email").trim();
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new ApiError(Reply.BAD_PARAM, "邮箱格式不正确");
        inv.email = email;
        inv.sentTo.add(email);
        return done(null, "发票已发送至 " + email);
    }

    /** A one-page PDF naming the invoice, its order and amount. */
    private static byte[] invoicePdf(Invoice inv) {
        String text = "BT /F1 14 Tf 40 100 Td (Invoice " + inv.id + "  Order " + inv.order.orderNo + "  CNY " + yuan(inv.order.payable) + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    // ---- what has no screen in the app: WeChat Pay's payment notice, the merchant sending goods ----

    /** WeChat Pay's notice that an order was paid (never sent here: no WeChat app can pay). */
    public synchronized void notifyPaid(String orderNo) {
        for (Order o : orders.values()) {
            if (o.orderNo.equals(orderNo) && o.status == WAIT_PAY) {
                o.status = WAIT_SEND;
                o.paidAt = state.now();
            }
        }
    }

    /** The merchant sends a paid order (or has the drinks ready). */
    public synchronized void ship(String orderId) {
        Order o = orders.get(Long.parseLong(orderId));
        if (o != null && o.status == WAIT_SEND) o.status = WAIT_RECEIVE;
    }

    // ---- what other areas read (chat's goods and order cards) ----

    /** A goods as the shop's lists show it (drinklist Goods), or null. */
    public synchronized Map<String, Object> goodsCard(String goodsId) {
        seed();
        Goods g = goodsId == null ? null : goods.get(goodsId);
        return g == null ? null : goodsItem(g);
    }

    /** An order of the account as the order list shows it (OrderListItem), or null. */
    public synchronized Map<String, Object> orderCard(long accountId, String orderId) {
        for (Order o : orders.values()) {
            if (String.valueOf(o.id).equals(orderId) && o.account == accountId && !o.deleted) {
                age(o);
                return listItem(o);
            }
        }
        return null;
    }

    // ---- what tests read ----

    /** The user's cart: sku id to quantity. */
    public synchronized Map<String, Integer> cartOf(long accountId) {
        return new LinkedHashMap<>(carts.getOrDefault(accountId, new LinkedHashMap<>()));
    }

    /** The user's orders, oldest first: {order_id, order_no, status, payable, lines (sku id to quantity), pay_requests, invoice_id, deleted}. */
    public synchronized List<Map<String, Object>> ordersOf(long accountId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.account != accountId) continue;
            Map<String, Integer> lines = new LinkedHashMap<>();
            for (Line l : o.lines) lines.put(l.sku.id, l.qty);
            out.add(Reply.obj("order_id", String.valueOf(o.id), "order_no", o.orderNo, "status", o.status, "payable", yuan(o.payable),
                    "lines", lines, "pay_requests", o.payRequests.size(), "invoice_id", o.invoiceId, "deleted", o.deleted,
                    "express_type", o.expressType, "address_id", o.address == null ? null : o.address.id));
        }
        return out;
    }

    /** The user's addresses, in the order added: {address_id, receiver, mobile, province, city, district, street, is_default}. */
    public synchronized List<Map<String, Object>> addressesOf(long accountId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Address a : addresses.getOrDefault(accountId, new ArrayList<>())) {
            out.add(Reply.obj("address_id", a.id, "receiver", a.receiver, "mobile", a.mobile, "province", a.province, "city", a.city,
                    "district", a.district, "street", a.street, "is_default", a.isDefault));
        }
        return out;
    }

    /** Stock left of a sku. */
    public synchronized int stock(String skuId) {
        seed();
        Sku k = skus.get(skuId);
        return k == null ? 0 : k.stock;
    }

    /** The addresses an invoice was sent to. */
    public synchronized List<String> invoiceSentTo(String invoiceId) {
        Invoice inv = invoices.get(invoiceId);
        return inv == null ? new ArrayList<>() : new ArrayList<>(inv.sentTo);
    }
}

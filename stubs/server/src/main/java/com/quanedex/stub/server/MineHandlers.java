// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Endpoints of mine, profile, coins, gifts, membership and small classes (ui/mine, ui/myoranges,
 * ui/gift, ui/pioneergift, ui/vipenter, ui/smallclass). Per account it keeps the profile the app
 * edits (sex, introduction, photos, tags, stories, switches), the membership application, a wallet
 * (coins waiting to be collected, balance, history), the photo-shoot booking, invitations, gifts
 * received and the orders (gifts, membership dues, small classes). Payment goes through WeChat Pay,
 * whose stand-in never pays: an order that costs money stays unpaid; a free gift is delivered at once.
 * Actions of members only answer 4133205 (the join window) to others, 4161222 when the membership ended.
 */
public final class MineHandlers {
    static final String RESOURCE = "seed-mine.json";
    /** Codes the app knows: the join window (DialogActivity asks for it), membership ended. */
    public static final int JOIN_WINDOW = 4133205, MEMBER_EXPIRED = 4161222;
    /** Coin codes MineProfileViewModel reads: gone (its view is removed), already taken (no reload). */
    public static final int COIN_GONE = 4160160, COIN_TAKEN = 4160172;
    static final int STORY_TYPE = 5;

    private final State state;
    private JsonObject seed;

    static final class Tag {
        final long id;
        final String name;
        final long ctime;

        Tag(long id, String name, long ctime) {
            this.id = id;
            this.name = name;
            this.ctime = ctime;
        }
    }

    static final class Coin {
        final String id, remark;
        BigDecimal left;
        final Set<Long> takenBy = new LinkedHashSet<>();

        Coin(String id, BigDecimal left, String remark) {
            this.id = id;
            this.left = left;
            this.remark = remark;
        }
    }

    static final class Gift {
        final String couponId;
        final long batchId, from, to, ctime, end;
        Map<String, Object> msgExt;
        String msgId;

        Gift(String couponId, long batchId, long from, long to, long ctime, long end) {
            this.couponId = couponId;
            this.batchId = batchId;
            this.from = from;
            this.to = to;
            this.ctime = ctime;
            this.end = end;
        }
    }

    static final class Order {
        final String orderNo, kind;
        final long payId, accountId, ctime;
        final BigDecimal amount;
        final Map<String, String> detail = new LinkedHashMap<>();
        boolean paid;

        Order(String orderNo, long payId, String kind, long accountId, BigDecimal amount, long ctime) {
            this.orderNo = orderNo;
            this.payId = payId;
            this.kind = kind;
            this.accountId = accountId;
            this.amount = amount;
            this.ctime = ctime;
        }
    }

    /** What one account keeps here. */
    static final class Me {
        String sex = "0", introduction = "", applyStatus = "0";
        final List<String> photos = new ArrayList<>(), enterPhotos = new ArrayList<>();
        /** tag_type -> chosen tags (tag ids); STORY_TYPE: stories (relation ids). */
        final Map<Integer, List<Tag>> tags = new LinkedHashMap<>();
        final Map<String, Integer> switches = new LinkedHashMap<>();
        BigDecimal balance = BigDecimal.ZERO;
        final List<Map<String, Object>> history = new ArrayList<>();
        final List<Coin> coins = new ArrayList<>();
        Map<String, Object> lastCollect;
        String appointmentId;
        final List<Map<String, Object>> invitations = new ArrayList<>();
    }

    private final Map<Long, Me> mine = new HashMap<>();
    private final Map<String, Long> tagIds = new HashMap<>();
    private final Map<String, Integer> booked = new HashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private long nextId = 1;

    public MineHandlers(State state) {
        this.state = state;
        state.mine = this;
    }

    public void register(Router r) {
        r.get("/api/v1/account/my_homepage", true, this::myHomepage);
        r.post("/api/v1/clock_in/create", true, this::clockIn);
        r.get("/api/v1/appointment_time/select_list", true, this::appointmentTimes);
        r.post("/api/v1/appointment_account/create", true, this::appointment);
        r.post("/api/v1/invite/create_visit", true, this::invite);
        r.get("/api/v1/exchange_coupon/account_gift_list", true, this::accountGifts);
        r.get("/api/v1/small_class_order/order_list", true, this::smallClassOrders);
        r.get("/api/v1/account/homepage", true, this::homepage);
        r.get("/api/v1/personal/feed", true, this::personalFeed);
        r.get("/api/v1/user_wallet/my_coin", true, this::myCoin);
        r.get("/api/v1/user_wallet/get_coin_dialog", true, this::coinDialog);
        r.post("/api/v1/user_wallet/harvest_my_coins", true, this::harvestMine);
        r.post("/api/v1/user_wallet/harvest_other_coins", true, this::harvestOther);
        r.get("/api/v1/user_wallet/get_wait_collect_coin", true, this::waitingCoins);
        r.get("/api/v1/user_wallet/share_coin", true, this::shareCoin);
        r.get("/api/v1/user_wallet/coin_detail", true, this::coinDetail);
        r.get("/api/v1/account/detail_for_update", true, this::profile);
        r.post("/api/v1/account/save_account_info", true, this::saveProfile);
        r.post("/api/v1/account/set_switch", true, this::saveSwitch);
        r.post("/api/v1/xz_interest_tag/delete_relation", true, this::deleteStory);
        r.post("/api/v1/xz_interest_tag/append_relation", true, this::addStory);
        r.get("/api/v1/xz_interest_tag/tag_for_select", true, this::tagsForSelect);
        r.post("/api/v1/xz_interest_tag/save_relation", true, this::saveTags);
        r.get("/api/v1/exchange_coupon/gift_list_select", true, this::giftCatalogue);
        r.get("/api/v1/exchange_coupon/gift_pay_mode", true, this::giftPayMode);
        r.post("/api/v1/exchange_coupon/gift_create_order", true, this::giftOrder);
        r.get("get_gift_list", true, this::unopenedGifts);
        r.get("/api/v1/exchange_coupon/query_coupon_by_params", true, this::couponInfo);
        r.get("/api/v1/goods/gift", false, req -> storePage("pioneer"));
        r.get("/api/v1/goods/higo_goods", false, req -> storePage("higo"));
        r.get("api/v1/member/get_recharge_info", true, this::memberInfo);
        r.get("/api/v1/member/get_recommend_recharge", true, this::memberChoices);
        r.get("api/v1/member/get_recharge_mode", true, this::memberPayMode);
        r.post("api/v1/member/recharge", true, this::memberRecharge);
        r.get("api/v1/member/get_recharge_success", true, this::memberResult);
        r.get("/api/v1/account/get_enter_info", true, this::enterInfo);
        r.get("/api/v1/config/bad_photo_example", true, this::badPhotos);
        r.get("/api/v1/small_class/index", false, this::smallClasses);
        r.get("/api/v1/small_class_phase/detail", false, this::smallClassPhase);
        r.get("/api/v1/small_class_order/get_small_class_pay_mode", true, this::smallClassPayMode);
        r.post("/api/v1/small_class_order/small_class_create_order", true, this::smallClassOrder);
        r.open("POST", "image/upload", false, this::imageUpload);
    }

    // ---- for other areas and tests ----

    /** Coins in an account's wallet (its balance here plus the inspiration coins it collected from posts). */
    public BigDecimal balance(long accountId) {
        BigDecimal posts = postCoins(accountId);
        synchronized (state) {
            return me(accountId).balance.add(posts);
        }
    }

    /** Puts coins into an account's wallet, with a line in its history (rewards other areas give). */
    public void credit(long accountId, BigDecimal amount, String text) {
        synchronized (state) {
            credit(me(accountId), amount, text);
        }
    }

    /** The orders of an account: {order_no, kind (gift, member, small_class), amount, paid, and the kind's fields}. */
    public List<Map<String, Object>> orders(long accountId) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (state) {
            for (Order o : orders) {
                if (o.accountId != accountId) continue;
                Map<String, Object> m = Reply.obj("order_no", o.orderNo, "kind", o.kind, "amount", o.amount.toPlainString(), "paid", o.paid);
                m.putAll(o.detail);
                out.add(m);
            }
        }
        return out;
    }

    /** Gifts an account received: {coupon_id, batch_id, from, msg_id, opened}. */
    public List<Map<String, Object>> giftsOf(long accountId) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (state) {
            for (Gift g : gifts) {
                if (g.to == accountId) out.add(Reply.obj("coupon_id", g.couponId, "batch_id", g.batchId, "from", g.from, "msg_id", g.msgId,
                        "opened", g.msgExt != null && "1".equals(String.valueOf(g.msgExt.get("is_open")))));
            }
        }
        return out;
    }

    /** An account's profile as saved: sex, introduction, photos (file keys), apply_status, enter_photos, tags {tag_type: names}, invitations, appointment_id. */
    public Map<String, Object> profileOf(long accountId) {
        synchronized (state) {
            Me m = me(accountId);
            Map<String, Object> tags = new LinkedHashMap<>();
            for (Map.Entry<Integer, List<Tag>> e : m.tags.entrySet()) {
                List<String> names = new ArrayList<>();
                for (Tag t : e.getValue()) names.add(t.name);
                tags.put(String.valueOf(e.getKey()), names);
            }
            return Reply.obj("sex", m.sex, "introduction", m.introduction, "photos", new ArrayList<>(m.photos),
                    "apply_status", m.applyStatus, "enter_photos", new ArrayList<>(m.enterPhotos), "tags", tags,
                    "switches", new LinkedHashMap<>(m.switches), "invitations", new ArrayList<>(m.invitations),
                    "appointment_id", m.appointmentId);
        }
    }

    // ---- seed, links, images ----

    private synchronized JsonObject seed() {
        if (seed != null) return seed;
        JsonObject s = Seed.load(RESOURCE, state.baseUrl);
        Seed.makeImages(state, s.getAsJsonObject("images"));
        seed = s;
        return s;
    }

    private JsonObject s(String name) {
        return seed().getAsJsonObject(name);
    }

    private static String str(JsonObject o, String name) {
        return Seed.str(o, name, "");
    }

    /** The app's scheme URL xiaozhuo://key.xiaozhuo?json_params=<json>, the JSON URL-encoded. */
    static String scheme(String key, String json) {
        try {
            return "xiaozhuo://" + key + ".xiaozhuo?json_params=" + URLEncoder.encode(json, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seed link: "scheme:key:json" becomes the scheme URL, anything else stays. */
    static String link(String s) {
        if (s == null || !s.startsWith("scheme:")) return s;
        int colon = s.indexOf(':', 7);
        return scheme(s.substring(7, colon), s.substring(colon + 1));
    }

    static String json(Object... kv) {
        return Reply.GSON.toJson(Reply.obj(kv));
    }

    /** {prefix + "height", "image_url", prefix + "width"} of a stored image, sizes as numbers. */
    private Map<String, Object> sized(String key, String prefix) {
        int[] wh = Seed.size(state.file(key));
        return Reply.obj(prefix + "height", wh[1], "image_url", state.fileUrl(key), prefix + "width", wh[0]);
    }

    /** ImageInfo with six strings (image_id, image_original, image_middle, image_thumbnail, sizes). */
    private Map<String, Object> info(String key) {
        return Seed.imageInfo(state, key);
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.DOWN).toPlainString();
    }

    private static String coinText(BigDecimal b) {
        return b.stripTrailingZeros().toPlainString();
    }

    private String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    private static Map<String, Object> page(List<?> all, int p, int size) {
        p = Math.max(1, p);
        size = Math.max(1, size);
        int from = (p - 1) * size, to = Math.min(all.size(), from + size);
        List<Object> list = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
        return Reply.obj("list", list, "next", to < all.size() ? p + 1 : 0, "p", p, "size", size, "total", all.size());
    }

    // ---- accounts ----

    /** Caller holds the state lock. */
    private Me me(long accountId) {
        Me m = mine.get(accountId);
        if (m == null) {
            m = new Me();
            mine.put(accountId, m);
            // the new-user reward that the start's coin tip announces waits on the homepage to be collected
            String reward = Seed.str(state.seed.getAsJsonObject("coin_tips"), "energy_num", "0");
            m.coins.add(new Coin("c" + (nextId++), new BigDecimal(reward), str(s("wallet"), "register_text")));
        }
        return m;
    }

    private Account account(String id) {
        try {
            Account a = id == null ? null : state.account(Long.parseLong(id.trim()));
            if (a == null) throw new ApiError(Reply.BAD_PARAM, "用户不存在");
            return a;
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAM, "用户不存在");
        }
    }

    private boolean member(Account a) {
        synchronized (state) {
            return "1".equals(a.memberStatus);
        }
    }

    /** Members only: others get the join window, a member whose time ended the renewal notice. */
    private void requireMember(Account a) {
        synchronized (state) {
            if (!"1".equals(a.memberStatus)) throw new ApiError(JOIN_WINDOW, "成为小着会员后即可使用");
            Object end = a.extra.get("member_end");
            if (end instanceof Number && ((Number) end).longValue() < state.now())
                throw new ApiError(MEMBER_EXPIRED, "你的会员已到期，续费后可继续享受会员权益");
        }
    }

    private static String avatar(Account a) {
        return a.avatar == null ? "" : a.avatar;
    }

    private BigDecimal postCoins(long accountId) {
        return state.posts == null ? BigDecimal.ZERO : BigDecimal.valueOf(state.posts.coinsHarvested(accountId)).setScale(2, RoundingMode.HALF_UP);
    }

    private static String personalLink(long id) {
        return scheme("open_personal_homepage", json("target_account_id", String.valueOf(id)));
    }

    private String energyUrl() {
        return scheme("my_energy_orange_detail", json("title", str(s("wallet"), "page_title")));
    }

    /** "1" not followed, "2" followed, "3" both ways (MineProfileActivity.updateFollow). */
    private String followStatus(long viewer, long target) {
        String v = String.valueOf(viewer), t = String.valueOf(target);
        if (!state.follows(v, t)) return "1";
        return state.follows(t, v) ? "3" : "2";
    }

    // ---- the Mine tab ----

    /** MineBean: the signed-in user's summary, the membership card and the tab's sections. */
    Reply myHomepage(Req req) {
        Account a = req.account;
        JsonObject home = s("home");
        int fans = 0, follows = 0;
        for (Account o : state.accounts()) {
            if (o.id == a.id) continue;
            if (state.follows(String.valueOf(o.id), String.valueOf(a.id))) fans++;
            if (state.follows(String.valueOf(a.id), String.valueOf(o.id))) follows++;
        }
        int likes = 0;
        if (state.posts != null) {
            for (Long id : state.posts.postIds()) {
                Map<String, Object> item = state.posts.feedItem(id, null);
                Object info = item == null ? null : item.get("account_info");
                if (info instanceof Map && String.valueOf(a.id).equals(((Map<?, ?>) info).get("account_id")))
                    likes += state.likeCount("xz_feed", String.valueOf(id));
            }
        }
        BigDecimal balance = balance(a.id);
        synchronized (state) {
            Me m = me(a.id);
            boolean member = "1".equals(a.memberStatus);
            boolean today = a.clockInDays.contains(StartHandlers.day(state.now(), 0));
            Map<String, Object> card = Reply.obj("card_background", state.fileUrl("mine/card.png"),
                    "card_background_info", sizedCard("mine/card.png"), "xz_vo_image_url", sizedCard("mine/card_title.png"),
                    "icon_more_url", state.fileUrl("mine/icon.png"), "recharge_status", 0);
            if (member) {
                card.put("card_num", "NO." + String.format("%06d", a.serial));
                card.put("card_text", str(home, "card_member"));
                Object end = a.extra.get("member_end");
                card.put("member_range_time_text", end instanceof Number ? "有效期至 " + date(((Number) end).longValue(), "yyyy.MM.dd") : "");
                card.put("card_desc", str(home, "card_member"));
                card.put("card_desc_url", link(str(home, "card_member_link")));
            } else if ("1".equals(m.applyStatus)) {
                card.put("card_desc", str(home, "card_applied"));
                card.put("card_desc_url", scheme("member_apply_dues_pay", "{}"));
            } else {
                card.put("card_desc", str(home, "card_apply"));
                card.put("card_desc_url", scheme("member_upload_photo", "{}"));
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : home.getAsJsonArray("list")) {
                JsonObject i = e.getAsJsonObject();
                Map<String, Object> item = Reply.obj("type", str(i, "type"), "title", str(i, "title"), "empty_text", str(i, "empty_text"),
                        "link", link(Seed.str(i, "link", null)), "link_text", Seed.str(i, "link_text", null), "is_show", 1);
                if ("shoot".equals(str(i, "type"))) {
                    item.put("is_appointment", m.appointmentId == null ? 0 : 1);
                    item.put("appointment_time", m.appointmentId == null ? null : "已预约 " + slotText(m.appointmentId));
                }
                list.add(item);
            }
            Map<String, Object> icon = sized("mine/icon.png", "image_");
            return Reply.ok(Reply.obj("account_id", String.valueOf(a.id), "avatar", avatar(a), "background", state.fileUrl("mine/bg.png"),
                    "button_text", str(home, "button_text"), "member_join_status", member ? "1" : "0", "card_info", card,
                    "apply_status", m.applyStatus, "clock_in_icon_url", state.fileUrl("mine/clock.png"),
                    "clock_in_num", StartHandlers.streak(a, state.now()), "clock_in_status", today ? 1 : 0, "is_show_clock_in", 1,
                    "scan_qrcode_icon", icon, "search_image_info", icon, "fans_num", fans, "follow_num", follows,
                    "gain_favorite_num", String.valueOf(likes), "vip_icon", member ? state.fileUrl("mine/vip.png") : "",
                    "official_account_id", str(home, "official_account_id"), "list", list, "nick_name", a.nickName,
                    "not_read_count", a.notReadCount, "personal_link", personalLink(a.id), "energy_url", energyUrl(),
                    "energy_num_type", 1, "energy_num", coinText(balance), "search_placeholder", str(home, "search_placeholder"),
                    "energy_icon_url", state.fileUrl("mine/coin.png")));
        }
    }

    /** CardImageInfo: {height, width, image_url}, sizes in dp. */
    private Map<String, Object> sizedCard(String key) {
        int[] wh = Seed.size(state.file(key));
        return Reply.obj("height", wh[1] / 2, "width", wh[0] / 2, "image_url", state.fileUrl(key));
    }

    /** ClickInBean: today's check-in; its reward waits on the homepage to be collected. Once a day. */
    Reply clockIn(Req req) {
        Account a = req.account;
        JsonObject c = state.seed.getAsJsonObject("clock_in");
        synchronized (state) {
            String today = StartHandlers.day(state.now(), 0);
            if (a.clockInDays.contains(today)) throw new ApiError(Reply.BAD_PARAM, "今天已经打过卡了");
            a.clockInDays.add(today);
            me(a.id).coins.add(new Coin("c" + (nextId++), new BigDecimal(str(s("wallet"), "clock_in_reward")), str(s("wallet"), "clock_in_text")));
            int streak = StartHandlers.streak(a, state.now());
            return Reply.envelope(200, Reply.OK, "打卡成功，获得" + str(s("wallet"), "clock_in_reward") + "个橙子",
                    Reply.obj("clock_in_num", streak, "is_success", 1,
                            "image_logo", state.fileUrl(Seed.str(c, "image_logo", "")), "image_last", state.fileUrl(Seed.str(c, "image_last", "")),
                            "msg1", Seed.str(c, "msg1", ""), "msg2", Seed.str(c, "msg2", ""), "msg3", Seed.str(c, "msg3", ""),
                            "msg4", Seed.str(c, "msg4", ""), "msg5", Seed.str(c, "msg5_done", ""), "button_text", Seed.str(c, "button_done", "")));
        }
    }

    /** "yyyyMMddHHmm" slot id as the app shows it: "MM月dd日 HH:mm". */
    private static String slotText(String id) {
        return id.substring(4, 6) + "月" + id.substring(6, 8) + "日 " + id.substring(8, 10) + ":" + id.substring(10, 12);
    }

    /** MineDateBean: the next days' shoot times; a time is optional (1) while it has room. */
    Reply appointmentTimes(Req req) {
        JsonObject ap = s("appointment");
        int capacity = Seed.num(ap, "capacity", 1);
        List<Map<String, Object>> days = new ArrayList<>();
        synchronized (state) {
            for (int d = 1; d <= Seed.num(ap, "days", 7); d++) {
                long t = state.now() + d * 86400000L;
                List<Map<String, Object>> times = new ArrayList<>();
                for (JsonElement e : ap.getAsJsonArray("times")) {
                    String hm = e.getAsString(), id = date(t, "yyyyMMdd") + hm.replace(":", "");
                    int n = booked.getOrDefault(id, 0);
                    times.add(Reply.obj("appointment_id", id, "appointment_time", hm + (n >= capacity ? " 已约满" : ""),
                            "optional", n >= capacity ? 0 : 1));
                }
                days.add(Reply.obj("date", date(t, "MM月dd日"), "appointment_time_list", times));
            }
        }
        return Reply.ok(Reply.obj("list", days));
    }

    /** ResponseBean<Int>: books a shoot time for a member (one booking each, while the time has room). */
    Reply appointment(Req req) {
        Account a = req.account;
        requireMember(a);
        String id = req.require("appointment_id");
        int capacity = Seed.num(s("appointment"), "capacity", 1);
        if (!id.matches("\\d{12}")) throw new ApiError(Reply.BAD_PARAM, "预约时间不存在");
        synchronized (state) {
            Me m = me(a.id);
            if (m.appointmentId != null) throw new ApiError(Reply.BAD_PARAM, "你已经预约了 " + slotText(m.appointmentId));
            if (booked.getOrDefault(id, 0) >= capacity) throw new ApiError(Reply.BAD_PARAM, "该时间已约满，请选择其他时间");
            booked.merge(id, 1, Integer::sum);
            m.appointmentId = id;
        }
        return Reply.envelope(200, Reply.OK, "预约成功", 1);
    }

    /** ResponseBean<Any>: a member invites a friend to visit (name, job, date yyyy-MM-dd, not in the past). */
    Reply invite(Req req) {
        Account a = req.account;
        requireMember(a);
        String name = req.require("user_name"), job = req.require("user_job"), day = req.require("user_visit_time");
        if (!day.matches("\\d{4}-\\d{2}-\\d{2}") || day.compareTo(StartHandlers.day(state.now(), 0)) < 0)
            throw new ApiError(Reply.BAD_PARAM, "请选择正确的到店时间");
        synchronized (state) {
            me(a.id).invitations.add(Reply.obj("user_name", name, "user_job", job, "user_visit_time", day, "ctime", state.now() / 1000));
        }
        return Reply.envelope(200, Reply.OK, "邀请成功，已通知门店", null);
    }

    // ---- gifts ----

    private JsonObject batch(String id) {
        for (JsonElement e : s("gifts").getAsJsonArray("batches")) {
            if (String.valueOf(Seed.num(e.getAsJsonObject(), "batch_id", -1)).equals(id)) return e.getAsJsonObject();
        }
        throw new ApiError(Reply.BAD_PARAM, "礼物不存在");
    }

    /** MineGiftBean: gifts received, newest first; use_type 1 usable, 2 ending within 3 days, 0 ended. */
    Reply accountGifts(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        boolean ending = false;
        synchronized (state) {
            for (int i = gifts.size() - 1; i >= 0; i--) {
                Gift g = gifts.get(i);
                if (g.to != req.account.id) continue;
                JsonObject b = batch(String.valueOf(g.batchId));
                Account from = state.account(g.from);
                long left = g.end - state.now();
                int use = left <= 0 ? 0 : left < 3 * 86400000L ? 2 : 1;
                ending |= use == 2;
                list.add(Reply.obj("coupon_image_info", info("mine/gift.png"), "expire_text", date(g.end, "yyyy-MM-dd HH:mm") + "前使用",
                        "receive_text", "收到赠送", "sender", from == null ? "" : from.nickName, "send_text", "送你的礼物",
                        "coupon_name", str(b, "coupon_name"), "coupon_desc", str(b, "coupon_desc"), "use_type", use));
            }
        }
        Map<String, Object> out = page(list, req.intParam("p", 1), req.intParam("size", 20));
        out.put("is_exist_coming_expire", ending ? 1 : 0);
        out.put("coming_expire_text", ending ? "有礼物即将到期" : "");
        return Reply.ok(out);
    }

    /** GiftData: the gifts one can send to target_account_id. */
    Reply giftCatalogue(Req req) {
        Account to = account(req.require("target_account_id"));
        if (to.id == req.account.id) throw new ApiError(Reply.BAD_PARAM, "不能给自己送礼物");
        JsonObject g = s("gifts");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("batches")) {
            JsonObject b = e.getAsJsonObject();
            list.add(Reply.obj("batch_id", String.valueOf(Seed.num(b, "batch_id", 0)), "coupon_amount", str(b, "coupon_amount"),
                    "coupon_desc", str(b, "coupon_desc"), "coupon_image_info", info("mine/gift.png"),
                    "coupon_name", str(b, "coupon_name"), "button_text", "¥" + str(b, "coupon_amount")));
        }
        Map<String, Object> out = page(list, req.intParam("p", 1), req.intParam("size", 20));
        out.put("title", str(g, "title"));
        return Reply.ok(out);
    }

    private List<Map<String, Object>> gateways() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : seed().getAsJsonArray("gateways")) {
            JsonObject gw = e.getAsJsonObject();
            out.add(Reply.obj("bank_code", str(gw, "bank_code"), "bank_img", str(gw, "bank_img"), "bank_name", str(gw, "bank_name"),
                    "desc", str(gw, "desc"), "is_selected", 1, "pm_code", str(gw, "pm_code"), "sub_img", str(gw, "sub_img")));
        }
        return out;
    }

    private void requireGateway(Req req) {
        String pm = req.require("pmcode"), bank = req.require("bankcode");
        for (JsonElement e : seed().getAsJsonArray("gateways")) {
            JsonObject gw = e.getAsJsonObject();
            if (pm.equals(str(gw, "pm_code")) && bank.equals(str(gw, "bank_code"))) return;
        }
        throw new ApiError(Reply.BAD_PARAM, "不支持的支付方式");
    }

    /** PayModeData of a gift: its price and the gateways. */
    Reply giftPayMode(Req req) {
        JsonObject b = batch(req.require("batch_id")), g = s("gifts");
        return Reply.ok(Reply.obj("amount", str(b, "coupon_amount"), "button_text", str(g, "pay_button_text"),
                "desc", str(b, "coupon_name"), "gateway_list", gateways(), "title", str(g, "pay_title"),
                "batch_id", String.valueOf(Seed.num(b, "batch_id", 0))));
    }

    /** An order waiting for WeChat Pay (is_need_pay 1 with the prepay body), or, costing nothing, paid at once (0). Caller holds the state lock. */
    private Order newOrder(String kind, long accountId, BigDecimal amount) {
        long n = nextId++;
        Order o = new Order("XZ" + date(state.now(), "yyyyMMdd") + String.format("%06d", n), 800000 + n, kind, accountId, amount, state.now());
        o.paid = amount.signum() == 0;
        orders.add(o);
        return o;
    }

    /** PayDataData: the WeChat prepay fields (WXPayBean) as a JSON string in body. */
    private Map<String, Object> payData(Order o, String pm, String bank) {
        // The sign here is random hex. In WeChat Pay's app payment, sign is a digest of the other
        // prepay fields made with the merchant key, so WeChat would reject this body.
        String body = Reply.GSON.toJson(Reply.obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "wx" + o.orderNo,
                "noncestr", state.randomHex(8), "timestamp", String.valueOf(o.ctime / 1000), "package", "Sign=WXPay",
                "sign", state.randomHex(16)));
        return Reply.obj("bankcode", bank, "body", body, "orderamount", money(o.amount), "orderno", o.orderNo,
                "payamount", money(o.amount), "payid", String.valueOf(o.payId), "pmcode", pm, "risklevel", "0",
                "sdk_support_flag", "1", "userid", String.valueOf(o.accountId));
    }

    /** PayData: a gift order to to_account_id; a free gift is delivered at once, the others wait for payment. */
    Reply giftOrder(Req req) {
        Account to = account(req.require("to_account_id"));
        if (to.id == req.account.id) throw new ApiError(Reply.BAD_PARAM, "不能给自己送礼物");
        JsonObject b = batch(req.require("gift_relation_id"));
        int num = req.intParam("num", 1);
        if (num < 1 || num > 99) throw new ApiError(Reply.BAD_PARAM, "礼物数量不正确");
        requireGateway(req);
        state.gates.use(req.account, "送礼物", false);
        Order o;
        Gift delivered = null;
        synchronized (state) {
            o = newOrder("gift", req.account.id, new BigDecimal(str(b, "coupon_amount")).multiply(BigDecimal.valueOf(num)));
            o.detail.put("batch_id", String.valueOf(Seed.num(b, "batch_id", 0)));
            o.detail.put("to_account_id", String.valueOf(to.id));
            if (o.paid) {
                long end = state.now() + Seed.num(s("gifts"), "valid_days", 30) * 86400000L;
                delivered = new Gift("cp" + (nextId++), Seed.num(b, "batch_id", 0), req.account.id, to.id, state.now(), end);
                gifts.add(delivered);
            }
        }
        if (delivered != null && state.im != null) {
            Map<String, Object> ext = Reply.obj("gift_id", delivered.couponId, "is_open", "0");
            Object id = state.im.post(req.account.id, to.id, "gift", str(b, "coupon_name"), ext).get("msg_id");
            synchronized (state) {
                delivered.msgExt = ext;
                delivered.msgId = String.valueOf(id);
            }
        }
        return Reply.ok(Reply.obj("is_need_pay", o.paid ? 0 : 1, "data", payData(o, req.require("pmcode"), req.require("bankcode"))));
    }

    /** GiftItemData of a gift received. Caller holds the state lock. */
    private Map<String, Object> giftItem(Gift g) {
        JsonObject b = batch(String.valueOf(g.batchId));
        Account from = state.account(g.from);
        return Reply.obj("account_id", g.to, "batch_id", g.batchId, "coupon_desc", str(b, "coupon_desc"), "coupon_id", g.couponId,
                "coupon_image_info", info("mine/gift.png"), "coupon_name", str(b, "coupon_name"),
                "end_date", date(g.end, "yyyy-MM-dd"), "present_account_id", g.from,
                "present_avatar", from == null ? "" : avatar(from), "present_name", from == null ? "" : from.nickName,
                "end_date_text", date(g.end, "yyyy-MM-dd") + "前有效", "gift_text", "送给你一份礼物",
                "alert_button_left", "收下", "alert_button_right", "回复TA", "gift_hint_text", "礼物已放入「我的礼物」");
    }

    /** MsgGiftData (im host): gifts sent to the asker whose chat message is not opened yet. */
    Reply unopenedGifts(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state) {
            for (Gift g : gifts) {
                if (g.to != req.account.id || g.msgId == null) continue;
                if (g.msgExt != null && "1".equals(String.valueOf(g.msgExt.get("is_open")))) continue;
                list.add(Reply.obj("msg_id", g.msgId, "type", "gift", "gift_info", giftItem(g)));
            }
        }
        return Reply.ok(Reply.obj("next", 0, "gift_list", list));
    }

    /** ResponseBean<List<GiftItemData>>: the gift of coupon_id, for its sender or receiver. */
    Reply couponInfo(Req req) {
        String id = req.require("coupon_id");
        synchronized (state) {
            for (Gift g : gifts) {
                if (g.couponId.equals(id) && (g.to == req.account.id || g.from == req.account.id))
                    return Reply.ok(Collections.singletonList(giftItem(g)));
            }
        }
        throw new ApiError(Reply.BAD_PARAM, "礼物不存在");
    }

    // ---- a user's homepage, coins ----

    /** MineProfileData: show_account_id's homepage as the asker sees it. */
    Reply homepage(Req req) {
        Account t = account(req.require("show_account_id"));
        Account viewer = req.account;
        boolean self = t.id == viewer.id;
        if (!self) state.addVisit(viewer.id, t.id);
        int[] counts = feedCounts(t.id);
        String follow = self ? "1" : followStatus(viewer.id, t.id);
        int blocked = blocked(viewer.id, t.id) ? 1 : 0;
        BigDecimal balance = balance(t.id);
        synchronized (state) {
            Me m = me(t.id);
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String key : m.photos) photos.add(Reply.obj("image_id", key, "image_url", state.fileUrl(key), "type", 1));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map.Entry<Integer, List<Tag>> e : m.tags.entrySet()) {
                if (e.getKey() == STORY_TYPE) continue;
                for (Tag tag : e.getValue()) tags.add(Reply.obj("tag_id", tag.id, "tag_name", tag.name));
            }
            boolean picked = !self && !m.coins.isEmpty();
            for (Coin c : m.coins) picked &= c.takenBy.contains(viewer.id);
            String icon = state.fileUrl("mine/icon.png");
            return Reply.ok(Reply.obj("account_id", String.valueOf(t.id), "add_icon_url", icon, "avatar", avatar(t),
                    "follow_image", icon, "follow_status", follow, "greet_image", icon, "introduction", m.introduction,
                    "is_me", self ? 1 : 0, "nick_name", t.nickName, "no_inspiration_text", self ? "还没有发布灵感" : "TA还没有发布灵感",
                    "photograph", photos, "send_gift_image", icon, "white_edit_icon_url", icon, "gray_edit_icon_url", icon,
                    "tag_list", tags, "inspiration_title", "灵感", "like_inspiration_title", "喜欢",
                    "inspiration_num", counts[0], "like_inspiration_num", counts[1],
                    "is_pick_orange", picked ? 1 : 0, "pick_orange_text", str(s("wallet"), "pick_orange_text"),
                    "energy_icon_url", state.fileUrl("mine/coin.png"), "energy_num", coinText(balance), "energy_num_type", 1,
                    "vip_icon", "1".equals(t.memberStatus) ? state.fileUrl("mine/vip.png") : null,
                    "energy_url", self ? energyUrl() : "", "report_link", state.baseUrl + "h5/report?target_account_id=" + t.id,
                    "report_blacklist_alert", "拉黑后将不再看到TA的消息", "report_blacklist_status", blocked));
        }
    }

    /** Whether viewer's last report of target (report_type 8, a user) blocked it (status 1) rather than lifted it. */
    private boolean blocked(long viewer, long target) {
        boolean on = false;
        if (state.posts == null) return false;
        for (Map<String, Object> r : state.posts.reports()) {
            if (String.valueOf(viewer).equals(String.valueOf(r.get("account_id"))) && "8".equals(r.get("report_type"))
                    && String.valueOf(target).equals(r.get("target_id"))) on = "1".equals(r.get("status"));
        }
        return on;
    }

    /** The posts of an account (type 1) or the posts it likes (type 2), as the feeds show them. */
    private List<Map<String, Object>> feeds(long owner, int type, Account viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (state.posts == null) return out;
        for (Long id : state.posts.postIds()) {
            Map<String, Object> item = state.posts.feedItem(id, viewer);
            if (item == null) continue;
            Object info = item.get("account_info");
            boolean mineOnly = info instanceof Map && String.valueOf(owner).equals(((Map<?, ?>) info).get("account_id"));
            if (type == 1 ? mineOnly : state.liked("xz_feed", String.valueOf(id), String.valueOf(owner))) out.add(item);
        }
        return out;
    }

    private int[] feedCounts(long owner) {
        return new int[]{feeds(owner, 1, null).size(), feeds(owner, 2, null).size()};
    }

    /** InspirationFeedData: target_account_id's posts (type 1) or liked posts (type 2), paged. */
    Reply personalFeed(Req req) {
        Account t = account(req.require("target_account_id"));
        int type = req.intParam("type", 1);
        Map<String, Object> out = page(feeds(t.id, type, req.account), req.intParam("p", 1), req.intParam("size", 20));
        out.put("time", String.valueOf(state.now() / 1000));
        out.put("no_inspiration_text", type == 1 ? (t.id == req.account.id ? "还没有发布灵感" : "TA还没有发布灵感") : "还没有喜欢的灵感");
        return Reply.ok(out);
    }

    private Map<String, Object> coinData(Coin c) {
        return Reply.obj("coin_id", c.id, "coin_type", 1, "delay", 0, "coin_image", sized("mine/coin.png", "image_"),
                "coin", coinText(c.left), "remark", c.remark);
    }

    /** CoinListData: other_account_id's coins waiting to be collected. */
    Reply waitingCoins(Req req) {
        Account t = req.param("other_account_id") == null ? req.account : account(req.param("other_account_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state) {
            for (Coin c : me(t.id).coins) list.add(coinData(c));
        }
        return Reply.ok(page(list, req.intParam("p", 1), req.intParam("size", 10)));
    }

    /** CollectResultData: one's own coin goes into the wallet whole. */
    Reply harvestMine(Req req) {
        String id = req.require("coin_id");
        synchronized (state) {
            Me m = me(req.account.id);
            Coin c = null;
            for (Coin x : m.coins) if (x.id.equals(id)) c = x;
            if (c == null) throw new ApiError(COIN_GONE, "橙子已经被收取了");
            m.coins.remove(c);
            credit(m, c.left, str(s("wallet"), "collect_text") + "（" + c.remark + "）");
            m.lastCollect = Reply.obj("coin", c.left.floatValue(), "msg", "收取了" + coinText(c.left) + "个橙子", "is_special", 0, "coin_type", 1);
            return Reply.ok(m.lastCollect);
        }
    }

    /** CollectResultData: a share (steal_rate) of another user's coin, once per coin and collector. */
    Reply harvestOther(Req req) {
        String id = req.require("coin_id");
        Account t = account(req.require("other_account_id"));
        if (t.id == req.account.id) throw new ApiError(Reply.BAD_PARAM, "不能收取自己的橙子");
        synchronized (state) {
            Coin c = null;
            for (Coin x : me(t.id).coins) if (x.id.equals(id)) c = x;
            if (c == null) throw new ApiError(COIN_GONE, "橙子已经被收取了");
            if (c.takenBy.contains(req.account.id)) throw new ApiError(COIN_TAKEN, "你已经收取过这颗橙子了");
            BigDecimal share = c.left.multiply(new BigDecimal(str(s("wallet"), "steal_rate"))).setScale(2, RoundingMode.DOWN);
            if (share.signum() <= 0) throw new ApiError(COIN_TAKEN, "这颗橙子太小了，留给主人吧");
            c.left = c.left.subtract(share);
            c.takenBy.add(req.account.id);
            Me m = me(req.account.id);
            credit(m, share, str(s("wallet"), "steal_text") + "（" + t.nickName + "）");
            m.lastCollect = Reply.obj("coin", share.floatValue(), "msg", "从" + t.nickName + "那里收取了" + coinText(share) + "个橙子",
                    "is_special", 0, "coin_type", 1);
            return Reply.ok(m.lastCollect);
        }
    }

    /** Caller holds the state lock. */
    private void credit(Me m, BigDecimal amount, String text) {
        m.balance = m.balance.add(amount);
        m.history.add(Reply.obj("id", (int) nextId++, "coin_text", "+" + coinText(amount), "type_text", text,
                "date", date(state.now(), "yyyy/MM/dd HH:mm:ss")));
    }

    /** CollectResultData: the asker's last collect. */
    Reply coinDialog(Req req) {
        synchronized (state) {
            Map<String, Object> last = me(req.account.id).lastCollect;
            if (last == null) throw new ApiError(Reply.BAD_PARAM, "还没有收取过橙子");
            return Reply.ok(last);
        }
    }

    /** MineOrangeBean: the wallet of other_account_id (the asker by default). */
    Reply myCoin(Req req) {
        Account t = req.param("other_account_id") == null ? req.account : account(req.param("other_account_id"));
        BigDecimal balance = balance(t.id);
        int waiting;
        synchronized (state) {
            waiting = me(t.id).coins.size();
        }
        Map<String, Object> img = sized("mine/coin.png", "image_");
        JsonObject w = s("wallet");
        return Reply.ok(Reply.obj("button_link_url", energyUrl(), "button_text", "查看明细", "page_title", str(w, "page_title"),
                "is_show_special_num", 0, "is_show_normal_num", 1, "special_list", new ArrayList<>(),
                "normal_list", java.util.Arrays.asList(Reply.obj("coin_image", img, "coin_title", str(w, "coin_name"), "num", balance.intValue()),
                        Reply.obj("coin_image", img, "coin_title", "待收取", "num", waiting))));
    }

    /** ShareData: the card for sharing one's coins. */
    Reply shareCoin(Req req) {
        Account a = req.account;
        BigDecimal balance = balance(a.id);
        return Reply.ok(Reply.obj("share_desc", a.nickName + "已经收集了" + coinText(balance) + "个橙子", "share_icon", state.fileUrl("mine/coin.png"),
                "share_title", "来小着一起收集橙子", "share_url", state.baseUrl + "h5/coin_share?account_id=" + a.id, "share_type", "1",
                "share_card_type", "0", "share_url_mini_program", "", "top_title", str(s("wallet"), "page_title")));
    }

    /** OrangesBean: the wallet's history, newest first, paged, with the balance. */
    Reply coinDetail(Req req) {
        Account a = req.account;
        BigDecimal posts = postCoins(a.id);
        List<Map<String, Object>> list = new ArrayList<>();
        BigDecimal balance;
        synchronized (state) {
            Me m = me(a.id);
            balance = m.balance.add(posts);
            if (posts.signum() > 0) list.add(Reply.obj("id", 0, "account_id", a.id, "coin_text", "+" + coinText(posts), "type_text", "收取灵感的橙子", "date", ""));
            for (int i = m.history.size() - 1; i >= 0; i--) {
                Map<String, Object> h = new LinkedHashMap<>(m.history.get(i));
                h.put("account_id", a.id);
                list.add(h);
            }
        }
        Map<String, Object> out = page(list, req.intParam("p", 1), req.intParam("size", 20));
        JsonObject w = s("wallet");
        out.put("config", Reply.obj("account_info", Reply.obj("avatar", avatar(a), "nick_name", a.nickName), "coin_name", str(w, "coin_name"),
                "page_title", str(w, "page_title"), "orange_image_info", sized("mine/coin.png", "image_")));
        out.put("wallet_info", Reply.obj("coin_balance", coinText(balance)));
        return Reply.ok(out);
    }

    // ---- the profile the app edits ----

    private static String sexLabel(String code) {
        return "1".equals(code) ? "男" : "2".equals(code) ? "女" : "";
    }

    private List<Map<String, Object>> labels(List<Tag> tags) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (tags != null) for (Tag t : tags) out.add(Reply.obj("id", t.id, "tag_name", t.name));
        return out;
    }

    /** ProfileBean: the editable profile (base info, photos, interests, stories, introduction, switches). */
    Reply profile(Req req) {
        Account a = req.account;
        JsonObject p = s("profile");
        synchronized (state) {
            Me m = me(a.id);
            Map<String, String> values = new HashMap<>();
            values.put("nick_name", a.nickName);
            values.put("sex", sexLabel(m.sex));
            values.put("birthday", a.birthday);
            values.put("hometown", a.hometown);
            values.put("company", a.company);
            values.put("job", a.job);
            List<Map<String, Object>> base = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("base_info")) {
                JsonObject b = e.getAsJsonObject();
                base.add(Reply.obj("field", str(b, "field"), "title", str(b, "title"), "placeholder", str(b, "placeholder"),
                        "switch", 1, "value", values.get(str(b, "field"))));
            }
            List<Map<String, Object>> interests = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("interests")) {
                JsonObject i = e.getAsJsonObject();
                int type = Seed.num(i, "tag_type", 0);
                interests.add(Reply.obj("tag_type", type, "title", str(i, "title"), "list", labels(m.tags.get(type))));
            }
            List<Map<String, Object>> photos = new ArrayList<>();
            for (String key : m.photos) photos.add(Reply.obj("image_id", key, "image_url", state.fileUrl(key), "type", 1));
            JsonObject ph = p.getAsJsonObject("photograph"), st = p.getAsJsonObject("story"), in = p.getAsJsonObject("introduction");
            List<Map<String, Object>> switches = new ArrayList<>();
            for (JsonElement e : p.getAsJsonArray("switches")) {
                JsonObject sw = e.getAsJsonObject();
                switches.add(Reply.obj("field", str(sw, "field"), "title", str(sw, "title"), "sub_title", str(sw, "sub_title"),
                        "value", m.switches.getOrDefault(str(sw, "field"), 1)));
            }
            return Reply.ok(Reply.obj("base_info_list", base,
                    "interest", Reply.obj("is_show", 1, "title", str(p, "interest_title"), "list", interests),
                    "photograph", Reply.obj("is_show", 1, "list", photos, "move_hint", str(ph, "move_hint"), "placeholder", str(ph, "placeholder"),
                            "switch", 1, "audit_notice", str(ph, "audit_notice")),
                    "story", Reply.obj("is_show", 1, "title", str(st, "title"), "append_text", str(st, "append_text"),
                            "add_dialog_title", str(st, "add_dialog_title"), "add_dialog_example", str(st, "add_dialog_example"),
                            "add_dialog_placeholder", str(st, "add_dialog_placeholder"), "limit_words", Seed.num(st, "limit_words", 20),
                            "list", labels(m.tags.get(STORY_TYPE))),
                    "introduction", Reply.obj("field", "introduction", "title", str(in, "title"), "placeholder", str(in, "placeholder"),
                            "switch", 1, "value", m.introduction, "image_url", state.fileUrl("mine/icon.png"),
                            "limit_words", Seed.num(in, "limit_words", 100)),
                    "account_switch", switches));
        }
    }

    /** Comma-separated image ids (keys of stored files); each must be an image in the file store. */
    private List<String> photoKeys(String ids, int max) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty()) continue;
            State.StoredFile f = state.file(id);
            if (f == null || !f.contentType.startsWith("image/")) throw new ApiError(Reply.BAD_PARAM, "照片不存在，请重新上传");
            if (!out.contains(id)) out.add(id);
        }
        if (out.size() > max) throw new ApiError(Reply.BAD_PARAM, "最多上传" + max + "张照片");
        return out;
    }

    /**
     * ResponseBean<Int>: saves what was sent (nick_name, sex 0/1/2, birthday, hometown, company, job,
     * introduction, photograph); with source member_enter_photo the photos are the membership
     * application's (1 to 3), which is then under way (apply_status 1).
     */
    Reply saveProfile(Req req) {
        Account a = req.account;
        JsonObject p = s("profile");
        if ("member_enter_photo".equals(req.param("source"))) {
            List<String> keys = photoKeys(req.param("photograph", ""), 3);
            if (keys.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "请至少上传一张照片");
            synchronized (state) {
                Me m = me(a.id);
                m.enterPhotos.clear();
                m.enterPhotos.addAll(keys);
                if (!"1".equals(a.memberStatus)) m.applyStatus = "1";
            }
            return Reply.envelope(200, Reply.OK, "照片已提交", 1);
        }
        Map<String, String> v = req.params;
        String nick = v.get("nick_name");
        if (nick != null && nick.trim().isEmpty()) throw new ApiError(Reply.BAD_PARAM, "昵称不能为空");
        if (nick != null && nick.trim().length() > 20) throw new ApiError(Reply.BAD_PARAM, "昵称最多20个字");
        String sex = v.get("sex");
        if (sex != null && !sex.matches("[012]")) throw new ApiError(Reply.BAD_PARAM, "性别不正确");
        String birthday = v.get("birthday");
        if (birthday != null && !birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new ApiError(Reply.BAD_PARAM, "生日格式不正确");
        String intro = v.get("introduction");
        int limit = Seed.num(p.getAsJsonObject("introduction"), "limit_words", 100);
        if (intro != null && intro.length() > limit) throw new ApiError(Reply.BAD_PARAM, "个人简介最多" + limit + "个字");
        List<String> photos = v.containsKey("photograph") ? photoKeys(v.get("photograph"), Seed.num(p.getAsJsonObject("photograph"), "max", 9)) : null;
        synchronized (state) {
            Me m = me(a.id);
            if (nick != null) a.nickName = nick.trim();
            if (sex != null) m.sex = sex;
            if (birthday != null) a.birthday = birthday;
            if (v.get("hometown") != null) a.hometown = v.get("hometown").trim();
            if (v.get("company") != null) a.company = v.get("company").trim();
            if (v.get("job") != null) a.job = v.get("job").trim();
            if (intro != null) m.introduction = intro;
            if (photos != null) {
                m.photos.clear();
                m.photos.addAll(photos);
                if (!photos.isEmpty()) a.avatar = state.fileUrl(photos.get(0));
            }
        }
        return Reply.envelope(200, Reply.OK, "保存成功", 1);
    }

    /** ResponseBean<Int>: the profile switches sent (field = 0 or 1). */
    Reply saveSwitch(Req req) {
        Map<String, Integer> changed = new LinkedHashMap<>();
        for (JsonElement e : s("profile").getAsJsonArray("switches")) {
            String f = str(e.getAsJsonObject(), "field"), v = req.param(f);
            if (v == null) continue;
            if (!v.matches("[01]")) throw new ApiError(Reply.BAD_PARAM, "开关值不正确");
            changed.put(f, Integer.parseInt(v));
        }
        if (changed.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "没有要保存的设置");
        synchronized (state) {
            me(req.account.id).switches.putAll(changed);
        }
        return Reply.envelope(200, Reply.OK, "设置成功", 1);
    }

    /** ResponseBean<Any>: adds a story (tag_type 5) of at most limit_words, up to max stories. */
    Reply addStory(Req req) {
        JsonObject st = s("profile").getAsJsonObject("story");
        if (req.intParam("tag_type", 0) != STORY_TYPE) throw new ApiError(Reply.BAD_PARAM, "标签类型不正确");
        String name = req.param("tag_name", "").trim();
        if (name.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "故事不能为空");
        if (name.length() > Seed.num(st, "limit_words", 20)) throw new ApiError(Reply.BAD_PARAM, "故事最多" + Seed.num(st, "limit_words", 20) + "个字");
        synchronized (state) {
            List<Tag> stories = me(req.account.id).tags.computeIfAbsent(STORY_TYPE, k -> new ArrayList<>());
            if (stories.size() >= Seed.num(st, "max", 4)) throw new ApiError(Reply.BAD_PARAM, "最多添加" + Seed.num(st, "max", 4) + "个故事");
            Tag t = new Tag(nextId++, name, state.now());
            stories.add(t);
            return Reply.envelope(200, Reply.OK, "添加成功", t.id);
        }
    }

    /** ResponseBean<Int>: removes one of the asker's stories (relation_id). */
    Reply deleteStory(Req req) {
        String id = req.require("relation_id");
        synchronized (state) {
            List<Tag> stories = me(req.account.id).tags.get(STORY_TYPE);
            if (stories == null || !stories.removeIf(t -> String.valueOf(t.id).equals(id))) throw new ApiError(Reply.BAD_PARAM, "故事不存在");
        }
        return Reply.envelope(200, Reply.OK, "删除成功", 1);
    }

    private JsonObject interest(int type) {
        for (JsonElement e : s("profile").getAsJsonArray("interests")) {
            if (Seed.num(e.getAsJsonObject(), "tag_type", -1) == type) return e.getAsJsonObject();
        }
        throw new ApiError(Reply.BAD_PARAM, "标签类型不正确");
    }

    /** The id of a tag name of a type: the platform's own, or one given to a name on first use. Caller holds the state lock. */
    private long tagId(int type, String name) {
        JsonArray platform = interest(type).getAsJsonArray("tags");
        for (int i = 0; i < platform.size(); i++) if (platform.get(i).getAsString().equals(name)) return type * 100L + i + 1;
        return tagIds.computeIfAbsent(type + ":" + name, k -> 10000 + nextId++);
    }

    /** TagBean: the platform's tags of tag_type (is_selected for the asker's) and the asker's chosen ones. */
    Reply tagsForSelect(Req req) {
        int type = req.intParam("tag_type", 0);
        JsonObject in = interest(type), cfg = s("profile").getAsJsonObject("tag_config");
        synchronized (state) {
            List<Tag> chosen = me(req.account.id).tags.getOrDefault(type, new ArrayList<>());
            List<Map<String, Object>> platform = new ArrayList<>();
            for (JsonElement e : in.getAsJsonArray("tags")) {
                String name = e.getAsString();
                boolean on = false;
                for (Tag t : chosen) on |= t.name.equals(name);
                platform.add(Reply.obj("id", (int) tagId(type, name), "is_selected", on ? 1 : 0, "tag_name", name));
            }
            List<Map<String, Object>> own = new ArrayList<>();
            for (Tag t : chosen) own.add(Reply.obj("account_id", req.account.id, "ctime", date(t.ctime, "yyyy-MM-dd HH:mm:ss"), "tag_id", t.id, "tag_name", t.name));
            return Reply.ok(Reply.obj("account_tag_count", own.size(), "account_tag_list", own, "platform_tag_count", platform.size(),
                    "platform_tag_list", platform, "p", 1, "size", platform.size(),
                    "config_info", Reply.obj("custom_tag_hint", str(cfg, "custom_tag_hint"), "limit_tag_num", Seed.num(cfg, "limit_tag_num", 3),
                            "limit_tag_words", Seed.num(cfg, "limit_tag_words", 8))));
        }
    }

    /** ResponseBean<Boolean>: the asker's tags of tag_type become tag_name (comma-separated, up to limit_tag_num). */
    Reply saveTags(Req req) {
        int type = req.intParam("tag_type", 0);
        interest(type);
        JsonObject cfg = s("profile").getAsJsonObject("tag_config");
        List<String> names = new ArrayList<>();
        for (String n : req.param("tag_name", "").split(",")) if (!n.trim().isEmpty() && !names.contains(n.trim())) names.add(n.trim());
        if (names.size() > Seed.num(cfg, "limit_tag_num", 3)) throw new ApiError(Reply.BAD_PARAM, "最多选择" + Seed.num(cfg, "limit_tag_num", 3) + "个标签");
        for (String n : names) if (n.length() > Seed.num(cfg, "limit_tag_words", 8)) throw new ApiError(Reply.BAD_PARAM, "标签最多" + Seed.num(cfg, "limit_tag_words", 8) + "个字");
        synchronized (state) {
            Me m = me(req.account.id);
            List<Tag> tags = new ArrayList<>();
            for (String n : names) tags.add(new Tag(tagId(type, n), n, state.now()));
            m.tags.put(type, tags);
            // the tag ids others find the account by (xz_interest_tag/get_account_list)
            Set<String> ids = new LinkedHashSet<>();
            for (Map.Entry<Integer, List<Tag>> e : m.tags.entrySet()) if (e.getKey() != STORY_TYPE) for (Tag t : e.getValue()) ids.add(String.valueOf(t.id));
            req.account.extra.put("tag_ids", ids);
        }
        return Reply.envelope(200, Reply.OK, "保存成功", true);
    }

    /** UploadIconReturnBean (FileUtil.uploadIcon): the multipart "picture" stored as an image; its id is its file key. */
    Reply imageUpload(Req req) {
        if (req.contentType == null || !req.contentType.startsWith("multipart/form-data"))
            return Reply.json(400, Reply.obj("code", Reply.BAD_PARAM, "message", "multipart/form-data expected"));
        UploadHandler.Part part = UploadHandler.parse(req.body, UploadHandler.boundary(req.contentType)).get("picture");
        int[] wh;
        try {
            BufferedImage img = part == null ? null : ImageIO.read(new java.io.ByteArrayInputStream(part.data));
            wh = img == null ? null : new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            wh = null;
        }
        if (wh == null) return Reply.json(200, Reply.obj("code", Reply.BAD_PARAM, "message", "不是图片"));
        String hash = UploadHandler.etag(part.data);
        String name = part.filename == null ? "" : part.filename.toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : name.endsWith(".gif") ? ".gif" : name.endsWith(".webp") ? ".webp" : ".jpg";
        String key = "img/" + hash + ext;
        state.putFile(key, part.data, UploadHandler.guessType(key), hash);
        String url = state.fileUrl(key);
        return Reply.json(200, Reply.obj("code", 0, "message", "ok", "data", Reply.obj("image_id", key, "image_middle", url,
                "image_original", url, "image_thumbnail", url, "image_width", String.valueOf(wh[0]), "image_height", String.valueOf(wh[1]))));
    }

    // ---- membership ----

    /** VipEnterInfoBean: the membership application's photo section (the photos sent so far). */
    Reply enterInfo(Req req) {
        JsonObject v = s("vip_enter");
        synchronized (state) {
            Me m = me(req.account.id);
            List<Map<String, Object>> list = new ArrayList<>();
            for (String key : m.enterPhotos) list.add(Reply.obj("image_id", key, "image_url", state.fileUrl(key)));
            Map<String, Object> example = sized("mine/photo_example.png", "");
            return Reply.ok(Reply.obj("photograph", Reply.obj("title", str(v, "title"), "sub_title", str(v, "sub_title"),
                    "example", Reply.obj("title", str(v, "example_title"), "list", java.util.Arrays.asList(example, example, example)),
                    "list", list, "tips_image_url", state.fileUrl("mine/icon.png"), "tips_title", str(v, "tips_title"),
                    "tips_detail", str(v, "tips_detail"), "tips_detail_bold", str(v, "tips_detail_bold"))));
        }
    }

    /** BadImgData: photos the review refuses. */
    Reply badPhotos(Req req) {
        JsonObject v = s("vip_enter");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("bad")) list.add(Reply.obj("image_desc", e.getAsString(), "image_url", state.fileUrl("mine/bad_photo.png")));
        return Reply.ok(Reply.obj("desc", str(v, "bad_desc"), "list", list));
    }

    private JsonObject memberType(int type) {
        JsonArray types = s("member").getAsJsonArray("types");
        for (JsonElement e : types) if (Seed.num(e.getAsJsonObject(), "type", -1) == type) return e.getAsJsonObject();
        if (type == 0) return types.get(0).getAsJsonObject();
        throw new ApiError(Reply.BAD_PARAM, "会员类型不存在");
    }

    /** Whether the account ever paid membership dues. */
    private boolean paidDues(long accountId) {
        synchronized (state) {
            for (Order o : orders) if (o.accountId == accountId && "member".equals(o.kind) && o.paid) return true;
            return false;
        }
    }

    /** PayVipInfoData: the dues of a membership type (0: the first). */
    Reply memberInfo(Req req) {
        JsonObject m = s("member"), t = memberType(req.intParam("type", 0));
        JsonObject ag = m.getAsJsonObject("agreement");
        List<String> text = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("text_list")) text.add(e.getAsString());
        return Reply.ok(Reply.obj("page_title", str(m, "page_title"), "title", str(t, "group") + " " + str(m, "title"),
                "fee_info", Reply.obj("amount", str(t, "amount"), "unit", str(m, "unit")), "text_list", text,
                "agreement", Reply.obj("text", str(ag, "text"), "link_text", str(ag, "link_text"), "link_redirect_url", str(ag, "link_redirect_url")),
                "button_text", str(m, "button_text"), "first_become_member", paidDues(req.account.id) ? 0 : 1));
    }

    /** PayChoiceBean: the membership types by group, the first selected. */
    Reply memberChoices(Req req) {
        JsonObject m = s("member");
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        boolean first = true;
        for (JsonElement e : m.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject();
            groups.computeIfAbsent(str(t, "group"), k -> new ArrayList<>())
                    .add(Reply.obj("price_text", str(t, "price_text"), "selected", first ? 1 : 0, "type", Seed.num(t, "type", 0)));
            first = false;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) list.add(Reply.obj("desc", g.getKey(), "price_list", g.getValue()));
        return Reply.ok(Reply.obj("title", str(m, "recharge_title"), "button_text", str(m, "recharge_button_text"),
                "first_recharge", paidDues(req.account.id) ? 0 : 1, "recharge_list", list));
    }

    /** PayModeData of the dues of a type. */
    Reply memberPayMode(Req req) {
        JsonObject m = s("member"), t = memberType(req.intParam("type", 0));
        return Reply.ok(Reply.obj("amount", str(t, "amount"), "button_text", str(m, "pay_button_text"),
                "desc", str(t, "group") + " " + str(t, "price_text"), "gateway_list", gateways(), "title", str(m, "pay_title")));
    }

    /** PayData: a dues order for a type, waiting for WeChat Pay. */
    Reply memberRecharge(Req req) {
        JsonObject t = memberType(req.intParam("type", 0));
        requireGateway(req);
        Order o;
        synchronized (state) {
            o = newOrder("member", req.account.id, new BigDecimal(str(t, "amount")));
            o.detail.put("type", String.valueOf(Seed.num(t, "type", 0)));
        }
        return Reply.ok(Reply.obj("is_need_pay", o.paid ? 0 : 1, "data", payData(o, req.require("pmcode"), req.require("bankcode"))));
    }

    /** PayResultData: the state of the asker's last dues order (paid: welcome; not: waiting for payment). */
    Reply memberResult(Req req) {
        Order last = null;
        synchronized (state) {
            for (Order o : orders) if (o.accountId == req.account.id && "member".equals(o.kind)) last = o;
        }
        if (last == null) throw new ApiError(Reply.BAD_PARAM, "没有会员订单");
        JsonObject r = s("member").getAsJsonObject(last.paid ? "result_paid" : "result_unpaid");
        return Reply.ok(Reply.obj("title", str(r, "title"), "text", str(r, "text").replace("{order_no}", last.orderNo),
                "icon", sized(last.paid ? "mine/vip.png" : "mine/icon.png", ""),
                "button", Reply.obj("button_text", str(r, "button_text"), "redirect_type", 1, "redirect_url", scheme("back_home", "{}"))));
    }

    // ---- the pioneer gift and Higo pages ----

    /** PioneerGiftBean: the page's groups of pictures, each opening the shop's goods page. */
    Reply storePage(String name) {
        JsonObject p = s(name);
        List<Map<String, Object>> groups = new ArrayList<>();
        int n = 0;
        for (JsonElement e : p.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            List<Map<String, Object>> cats = new ArrayList<>();
            for (int i = 0; i < Seed.num(g, "count", 1); i++) {
                cats.add(Reply.obj("image_info", sized("mine/banner.png", ""), "url", state.baseUrl + "h5/" + name + "/" + (++n)));
            }
            groups.add(Reply.obj("category_type_title", str(g, "title"), "category_type_title_en", str(g, "title_en"), "category_list", cats));
        }
        return Reply.ok(Reply.obj("top_info", Reply.obj("title", str(p, "title"), "desc", str(p, "desc"), "image_info", sized("mine/banner.png", "")),
                "bottom_info", Reply.obj("image_info", sized("mine/banner.png", "")), "list", groups, "share_info", null));
    }

    // ---- small classes ----

    private int seatsLeft(JsonObject c) {
        int taken = 0;
        synchronized (state) {
            for (Order o : orders) if ("small_class".equals(o.kind) && str(c, "class_id").equals(o.detail.get("class_id"))) taken += Integer.parseInt(o.detail.get("num"));
        }
        return Seed.num(c, "capacity", 0) - taken;
    }

    /** {series, phase, class} of a class id, or of the phase when classId is null. */
    private JsonObject[] find(String phaseId, String classId) {
        for (JsonElement se : s("small_class").getAsJsonArray("series")) {
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("phases")) {
                JsonObject ph = pe.getAsJsonObject();
                if (phaseId != null && String.valueOf(Seed.num(ph, "phase_id", 0)).equals(phaseId)) return new JsonObject[]{se.getAsJsonObject(), ph, null};
                for (JsonElement ce : ph.getAsJsonArray("classes")) {
                    if (classId != null && str(ce.getAsJsonObject(), "class_id").equals(classId))
                        return new JsonObject[]{se.getAsJsonObject(), ph, ce.getAsJsonObject()};
                }
            }
        }
        throw new ApiError(Reply.BAD_PARAM, classId != null ? "课程不存在" : "小班课不存在");
    }

    private String phaseLink(JsonObject ph) {
        return scheme("small_class_list", json("phase_id", String.valueOf(Seed.num(ph, "phase_id", 0)), "title", str(ph, "title")));
    }

    /** ClassListBean: every class (seats left, the first with room shown first) and the series with their phases. */
    Reply smallClasses(Req req) {
        JsonObject sc = s("small_class");
        List<Map<String, Object>> classes = new ArrayList<>(), series = new ArrayList<>();
        int offset = -1;
        for (JsonElement se : sc.getAsJsonArray("series")) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonElement pe : se.getAsJsonObject().getAsJsonArray("phases")) {
                JsonObject ph = pe.getAsJsonObject();
                items.add(Reply.obj("image_info", sized("mine/class.png", ""), "series_id", Seed.num(se.getAsJsonObject(), "series_id", 0), "url", phaseLink(ph)));
                for (JsonElement ce : ph.getAsJsonArray("classes")) {
                    JsonObject c = ce.getAsJsonObject();
                    int left = seatsLeft(c);
                    if (left > 0 && offset < 0) offset = classes.size();
                    classes.add(Reply.obj("class_id", str(c, "class_id"), "url", phaseLink(ph), "jump_url", phaseLink(ph), "jump_type", 1,
                            "class_price", str(c, "price"), "main_image_info", info("mine/class.png"), "remain_people_num", left,
                            "show_status", left > 0 ? 1 : 2, "show_status_desc", left > 0 ? "剩余" + left + "个名额" : str(sc, "full_text")));
                }
            }
            series.add(Reply.obj("series_list_title", str(se.getAsJsonObject(), "title"), "series_list_desc", str(se.getAsJsonObject(), "desc"), "list", items));
        }
        return Reply.ok(Reply.obj("page_title", str(sc, "page_title"), "top_title", str(sc, "top_title"), "small_class_title", str(sc, "title"),
                "small_class_desc", str(sc, "desc"), "small_class_image_info", sized("mine/class.png", ""),
                "bottom_info", Reply.obj("image_info", sized("mine/banner.png", "")), "class_list", classes, "class_series_list", series,
                "offset", Math.max(0, offset), "share_info", null));
    }

    /** SmallClassDetailBean: a phase and its classes; a class's page is where one enrols. */
    Reply smallClassPhase(Req req) {
        JsonObject sc = s("small_class");
        JsonObject[] f = find(req.require("phase_id"), null);
        JsonObject ph = f[1];
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement ce : ph.getAsJsonArray("classes")) {
            JsonObject c = ce.getAsJsonObject();
            int left = seatsLeft(c);
            list.add(Reply.obj("class_id", str(c, "class_id"), "class_title_text", str(c, "title"), "class_price", str(c, "price"),
                    "start_time_text", str(c, "start"), "remain_people_num", left, "sub_image_info", info("mine/class.png"),
                    "button_text", left > 0 ? str(sc, "button_text") : str(sc, "full_text"),
                    "url", state.baseUrl + "h5/small_class?class_id=" + str(c, "class_id")));
        }
        return Reply.ok(Reply.obj("id", Seed.num(ph, "phase_id", 0), "title", str(ph, "title"), "page_title", str(sc, "page_title"),
                "phase_no", str(ph, "phase_no"), "phase_title", str(ph, "title"), "phase_subtitle", str(f[0], "title"),
                "phase_desc", str(ph, "phase_desc"), "class_num", list.size(), "class_list", list,
                "main_image_info", info("mine/class.png"), "bottom_info", Reply.obj("image_info", sized("mine/banner.png", "")),
                "series_info", Reply.obj("series_id", Seed.num(f[0], "series_id", 0), "title", str(f[0], "title"), "image_info", sized("mine/class.png", "")),
                "share_info", null));
    }

    private JsonObject enrolClass(Req req, int[] num) {
        JsonObject c = find(null, req.require("class_id"))[2];
        num[0] = req.intParam("num", 1);
        if (num[0] < 1) throw new ApiError(Reply.BAD_PARAM, "报名人数不正确");
        int left = seatsLeft(c);
        if (left < num[0]) throw new ApiError(Reply.BAD_PARAM, left <= 0 ? "该课程已满员" : "名额不足，仅剩" + left + "个");
        return c;
    }

    /** PayModeData (ui/order/orderdetail): the price of num seats of a class and the gateways; if_alert 1 asks to pay. */
    Reply smallClassPayMode(Req req) {
        int[] num = new int[1];
        JsonObject c = enrolClass(req, num);
        String amount = money(new BigDecimal(str(c, "price")).multiply(BigDecimal.valueOf(num[0])));
        List<Map<String, Object>> gw = gateways();
        for (Map<String, Object> g : gw) g.remove("is_selected");
        return Reply.ok(Reply.obj("title", "小班课报名", "desc", str(c, "title") + " × " + num[0], "amount", amount, "payable_amount", amount,
                "button_text", "立即支付", "gateway_list", gw, "order_no", 0, "if_alert", 1, "order_id", "", "order_type", "small_class"));
    }

    /** SmallClassCreateOrder: num seats of a class taken by an order waiting for WeChat Pay. */
    Reply smallClassOrder(Req req) {
        int[] num = new int[1];
        requireGateway(req);
        Order o;
        synchronized (state) {
            JsonObject c = enrolClass(req, num);
            o = newOrder("small_class", req.account.id, new BigDecimal(str(c, "price")).multiply(BigDecimal.valueOf(num[0])));
            o.detail.put("class_id", str(c, "class_id"));
            o.detail.put("num", String.valueOf(num[0]));
        }
        return Reply.ok(Reply.obj("is_need_pay", o.paid ? 0 : 1, "data", payData(o, req.require("pmcode"), req.require("bankcode"))));
    }

    /** SmallClassOrderBean: the asker's small class orders, newest first. */
    Reply smallClassOrders(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Order> mineOrders = new ArrayList<>();
        synchronized (state) {
            for (Order o : orders) if (o.accountId == req.account.id && "small_class".equals(o.kind)) mineOrders.add(o);
        }
        Collections.reverse(mineOrders);
        for (Order o : mineOrders) {
            JsonObject[] f = find(null, o.detail.get("class_id"));
            list.add(Reply.obj("order_id", o.payId, "pay_id", o.payId, "class_id", Long.parseLong(str(f[2], "class_id")),
                    "class_title", str(f[2], "title"), "class_start_time", str(f[2], "start"), "num", o.detail.get("num"),
                    "payable_amount", money(o.amount), "status", o.paid ? 1 : 0, "status_text", o.paid ? "已报名" : "待支付",
                    "is_can_cancel", false, "cancel", Reply.obj("button", "取消报名", "confirm_text", "确定取消报名吗？"),
                    "jump_url", phaseLink(f[1]), "sub_image_info", info("mine/class.png")));
        }
        return Reply.ok(page(list, req.intParam("p", 1), req.intParam("size", 20)));
    }
}

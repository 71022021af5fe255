// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The im host (ui/im/util/IMClockApi.kt, ui/im/message/ChatApi.kt, ui/im/session/SessionApi.kt):
 * socket settings, the server clock, and the chat: every message sent is stored, conversations,
 * unread counts and history are computed from the stored messages, and each new message goes to
 * the receiver's socket as unread_msg; goods, order and image messages are shown from the shop's
 * goods and orders and the file store. Other areas post their own chat messages (hi-fives, gifts)
 * through {@link #post} (state.im) and topic notices through {@link #topicNotice}.
 */
public final class ImHandlers {
    /** Send errors the chat screens know (ChatViewModel's companion). */
    public static final int INVALID_CHAT_TO = 4190021, SIGN_ERROR = 4190004, GREET_LIMIT = 4190025, SENSITIVE = 4190051;

    private final State state;
    /** Distance of the im clock from the machine clock, ms (what IMClock.syncTime corrects for). */
    public volatile long clockOffset;

    /** A stored chat message. ext: the type's fields (goods_id, item_id, image_id, gift_id, from_text…). */
    static final class Msg {
        final long id, from, to, ctime;
        final String type, text;
        final Map<String, Object> ext;
        boolean read;
        final Set<Long> deletedFor = new HashSet<>();

        Msg(long id, long from, long to, long ctime, String type, String text, Map<String, Object> ext) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.ctime = ctime;
            this.type = type;
            this.text = text;
            this.ext = ext;
        }
    }

    private final List<Msg> msgs = new ArrayList<>();
    private long nextMsgId = 1;
    /** Topic-discussion notices per account: {newest, unread, ctime}. */
    private final Map<Long, Map<String, Object>> topicNotices = new HashMap<>();

    public ImHandlers(State state) {
        this.state = state;
        state.im = this;
    }

    public void register(Router r) {
        r.get("conf", false, this::conf);
        r.get("timestamp", false, this::timestamp);
        r.get("chat_list", true, this::chatList);
        r.get("chat_history", true, this::chatHistory);
        r.post("publish", true, this::publish);
        r.post("update_message_read", true, this::messageRead);
        r.post("delete_message", true, this::deleteConversation);
        r.post("update_gift_open", true, this::giftOpen);
        r.get("extend_function", true, this::extendFunction);
        r.get("/api/v1/goods/get_goods_by_ids", true, this::goodsCards);
        r.get("/api/v1/order/batch_get_order_item_detail", true, this::orderCards);
        r.get("/api/v1/image/get_image_by_ids", true, this::imageCards);
    }

    /** ResponseBean<WebSocketConfData>: {ws: {interval, max_count, reconnect_interval, timeout}}, in ms. */
    Reply conf(Req req) {
        return Reply.ok(Reply.obj("ws", state.seed.getAsJsonObject("im_conf").getAsJsonObject("ws")));
    }

    /** Seconds step of the IM signing clock (IMClock.timeStep / getSignTime). */
    public int timeStep() {
        return Seed.num(state.seed.getAsJsonObject("im_conf"), "time_step", 5);
    }

    public long now() {
        return state.now() + clockOffset;
    }

    /** ResponseBean<String>: the server time in IMClock.syncTime's encoding. */
    Reply timestamp(Req req) {
        return Reply.ok(encodeTime(now(), timeStep(), 10 + state.random.nextInt(90), state.randomDigits(5)));
    }

    /**
     * 5 filler digits, then (milliseconds * divisor), then the step, then the step's digit count,
     * then the two-digit divisor (10..99); IMClock reads it from the end.
     */
    public static String encodeTime(long millis, int step, int divisor, String filler) {
        String s = String.valueOf(step);
        return filler + (millis * divisor) + s + s.length() + divisor;
    }

    /** IMClock.syncTime's decoding, for checks: {millis, step}. */
    public static long[] decodeTime(String t) {
        int stepLen = t.charAt(t.length() - 3) - '0';
        int divisor = Integer.parseInt(t.substring(t.length() - 2));
        long step = Long.parseLong(t.substring(t.length() - 3 - stepLen, t.length() - 3));
        long ms = Long.parseLong(t.substring(5, t.length() - 3 - stepLen)) / divisor;
        return new long[]{ms, step};
    }

    /** IMClock.sign: md5 hex of the md5 hex of base64("toId,time"). */
    public static String sign(String toId, long time) {
        return md5(md5(Base64.getEncoder().encode((toId + "," + time).getBytes(Reply.UTF8))).getBytes(Reply.UTF8));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A sign made for to_id in the current step of the im clock or a neighbouring one: a client's
     * synced clock may stand a little ahead (IMClock adds the device's elapsed time, which under
     * Robolectric runs ahead of this server's) or behind.
     */
    boolean signValid(String toId, String sign) {
        int step = timeStep();
        long t = now() / 1000;
        t -= t % step;
        return sign != null && (sign.equals(sign(toId, t)) || sign.equals(sign(toId, t - step)) || sign.equals(sign(toId, t + step)));
    }

    // ---- seed and people ----

    private JsonObject seed() {
        return MessageHandlers.seed(state);
    }

    private Account peer(Req req, String name) {
        String id = req.param(name);
        Account a = null;
        try {
            if (id != null) a = state.account(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (a == null || a.id == req.account.id) throw new ApiError(INVALID_CHAT_TO, "无效的聊天对象");
        return a;
    }

    static String timeText(long ms, long now) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)))) return new SimpleDateFormat("HH:mm").format(new Date(ms));
        if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(now - 86400000L)))) return "昨天 " + new SimpleDateFormat("HH:mm").format(new Date(ms));
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(ms));
    }

    private int member(long id) {
        Account a = state.account(id);
        synchronized (state) {
            return a != null && "1".equals(a.memberStatus) ? 1 : 0;
        }
    }

    /** MessageItem as ChatApi, the socket and chat_list read it. Caller holds this lock. */
    private Map<String, Object> item(Msg m) {
        return Reply.obj("channel_id", "3", "ctime", m.ctime, "ext", m.ext, "from_id", String.valueOf(m.from),
                "is_read", m.read ? "1" : "0", "msg", m.text, "msg_id", String.valueOf(m.id),
                "msg_sharding_date", new SimpleDateFormat("yyyyMM").format(new Date(m.ctime)), "mtime", String.valueOf(m.ctime / 1000),
                "source", "1", "status", "1", "to_id", String.valueOf(m.to), "type", m.type, "is_del", "0",
                "account_id", String.valueOf(m.from), "time", String.valueOf(m.ctime / 1000), "time_text", timeText(m.ctime, state.now()),
                "from_member_status", member(m.from), "to_member_status", member(m.to));
    }

    private static boolean between(Msg m, long a, long b) {
        return (m.from == a && m.to == b) || (m.from == b && m.to == a);
    }

    // ---- what other areas and the stand-in's own handlers post ----

    /** Stores a message from one account to another and pushes it to the receiver as unread_msg; returns the MessageItem. */
    public Map<String, Object> post(long from, long to, String type, String text, Map<String, Object> ext) {
        Map<String, Object> item;
        synchronized (this) {
            Msg m = new Msg(nextMsgId++, from, to, state.now(), type, text == null ? "" : text, ext);
            msgs.add(m);
            item = item(m);
        }
        Account receiver = state.account(to);
        if (receiver != null) {
            synchronized (state) {
                receiver.notReadCount++;
            }
        }
        if (state.sockets != null) state.sockets.pushToAccount(to, "unread_msg", item);
        return item;
    }

    /** A new topic-discussion notice for an account (session list entry, topic_discuss on its socket). */
    public void topicNotice(long accountId, String newest) {
        synchronized (this) {
            Map<String, Object> n = topicNotices.computeIfAbsent(accountId, k -> Reply.obj("unread", 0));
            n.put("newest", newest);
            n.put("unread", (Integer) n.get("unread") + 1);
            n.put("ctime", state.now());
        }
        if (state.sockets != null) state.sockets.pushToAccount(accountId, "topic_discuss", Reply.obj("msg", newest));
    }

    /** The account has seen its topic notices. */
    public synchronized void topicNoticesRead(long accountId) {
        Map<String, Object> n = topicNotices.get(accountId);
        if (n != null) n.put("unread", 0);
    }

    /** Messages between two accounts, oldest first (MessageItem maps). */
    public synchronized List<Map<String, Object>> conversation(long a, long b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Msg m : msgs) if (between(m, a, b)) out.add(item(m));
        return out;
    }

    // ---- endpoints ----

    /** SessionBean: the asker's conversations, newest first, with unread counts; friend applications and topic notices on the first page. */
    Reply chatList(Req req) {
        long me = req.account.id;
        int offset = Math.max(0, req.intParam("offset", 0)), size = Math.max(1, req.intParam("size", 20));
        Map<Long, Msg> latest = new LinkedHashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        int totalUnread = 0;
        Map<String, Object> topic = null;
        synchronized (this) {
            for (int i = msgs.size() - 1; i >= 0; i--) {
                Msg m = msgs.get(i);
                if ((m.from != me && m.to != me) || m.deletedFor.contains(me)) continue;
                long peer = m.from == me ? m.to : m.from;
                latest.putIfAbsent(peer, m);
                if (m.to == me && !m.read) {
                    unread.merge(peer, 1, Integer::sum);
                    totalUnread++;
                }
            }
            Map<String, Object> n = topicNotices.get(me);
            if (n != null) {
                JsonObject t = seed().getAsJsonObject("topic_discuss");
                topic = Reply.obj("title", Seed.str(t, "title", ""), "icon_url", state.fileUrl(Seed.str(t, "icon", "")),
                        "newest_msg", n.get("newest"), "not_read_count", n.get("unread"),
                        "time", String.valueOf((Long) n.get("ctime") / 1000), "time_text", timeText((Long) n.get("ctime"), state.now()));
                totalUnread += (Integer) n.get("unread");
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<Long> peers = new ArrayList<>(latest.keySet());
        for (int i = offset; i < Math.min(peers.size(), offset + size); i++) {
            long peer = peers.get(i);
            Map<String, Object> msg;
            synchronized (this) {
                msg = item(latest.get(peer));
            }
            list.add(Reply.obj("account_id", peer, "account_info", MessageHandlers.brief(state, peer, me),
                    "msg", msg, "msg_num", unread.getOrDefault(peer, 0)));
        }
        Map<String, Object> apply = state.messages == null ? null : state.messages.applySummary(me);
        if (apply != null) totalUnread += (Integer) apply.get("not_read_count");
        int next = offset + size < peers.size() ? offset + size : 0;
        return Reply.ok(Reply.obj("list", list, "friend_apply", offset == 0 ? apply : null,
                "topic_discuss", offset == 0 ? topic : null, "multi_publish", null,
                "offset", offset, "size", size, "next", next, "total", peers.size(),
                "has_more_unread", false, "total_not_read_count", totalUnread));
    }

    /** RequestMessageBean: a page of the conversation with to_id, newest first from next_id ("0": the newest). */
    Reply chatHistory(Req req) {
        long me = req.account.id;
        Account peer = peer(req, req.param("to_id") != null ? "to_id" : "to");
        int size = Math.max(1, req.intParam(req.param("size") != null ? "size" : "count", 20));
        long before = Long.MAX_VALUE;
        String cursor = req.param("next_id", "0");
        try {
            if (!cursor.equals("0")) before = Long.parseLong(cursor);
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 next_id 不正确");
        }
        List<Map<String, Object>> page = new ArrayList<>();
        long oldest = 0;
        int count = 0;
        boolean more = false;
        synchronized (this) {
            for (int i = msgs.size() - 1; i >= 0; i--) {
                Msg m = msgs.get(i);
                if (!between(m, me, peer.id) || m.deletedFor.contains(me)) continue;
                count++;
                if (m.id >= before) continue;
                if (page.size() == size) {
                    more = true;
                    continue;
                }
                page.add(item(m));
                oldest = m.id;
            }
        }
        return Reply.ok(Reply.obj("count", count, "data", page, "is_last", more ? 0 : 1,
                "next_id", page.isEmpty() ? cursor : String.valueOf(oldest), "prev_id", cursor,
                "extra_tips", Reply.obj("receiver_member_expired", Seed.str(seed(), "not_member_tip", ""))));
    }

    /**
     * SendMessageResponseBean: stores a text, image, goods or order message to to_id, signed with
     * IMClock's sign for the im clock's current step (else 4190004). Refused: an unknown receiver
     * (4190021), a member whose membership has ended (4190027), an empty text, a text with a seed
     * sensitive word (4190051), and a further message to someone who never answered once greet_limit
     * messages went unanswered (4190025).
     */
    Reply publish(Req req) {
        long me = req.account.id;
        Account to = peer(req, "to_id");
        if (AccountHandlers.expired(state, req.account)) AccountHandlers.requireMemberIm(state, req.account);
        if (!signValid(req.param("to_id"), req.param("sign"))) return Reply.error(SIGN_ERROR, "签名验证失败");
        String type = req.require("type"), text = req.param("text", "");
        Map<String, Object> ext = null;
        switch (type) {
            case "text":
                if (text.trim().isEmpty()) throw new ApiError(Reply.BAD_PARAM, "不能发送空白信息");
                for (JsonElement w : seed().getAsJsonArray("sensitive_words")) {
                    if (text.contains(w.getAsString())) return Reply.error(SENSITIVE, "聊天语句中含有敏感词");
                }
                break;
            case "image":
                ext = Reply.obj("image_id", req.require("image_id"));
                break;
            case "goods":
                ext = Reply.obj("goods_id", req.require("goods_id"), "higo_goods", req.param("higo_goods"));
                break;
            case "order":
                ext = Reply.obj("item_id", req.require("item_id"), "item_type", req.param("item_type"), "pay_id", req.param("pay_id"));
                break;
            default:
                throw new ApiError(Reply.BAD_PARAM, "不支持的消息类型");
        }
        int limit = Seed.num(seed(), "greet_limit", 3), sent = 0;
        boolean answered = false;
        synchronized (this) {
            for (Msg m : msgs) {
                if (m.from == to.id && m.to == me) answered = true;
                if (m.from == me && m.to == to.id) sent++;
            }
        }
        if (!answered && sent >= limit) return Reply.error(GREET_LIMIT, Seed.str(seed(), "greet_limit_text", ""));
        if (!answered) state.gates.use(req.account, "打招呼", true);
        return Reply.ok(post(me, to.id, type, text, ext));
    }

    /** ResponseBean: the messages from to_id to the asker are read. */
    Reply messageRead(Req req) {
        long me = req.account.id, peer = peer(req, "to_id").id;
        int n = 0;
        synchronized (this) {
            for (Msg m : msgs) {
                if (m.from == peer && m.to == me && !m.read) {
                    m.read = true;
                    n++;
                }
            }
        }
        synchronized (state) {
            req.account.notReadCount = Math.max(0, req.account.notReadCount - n);
        }
        return Reply.ok(null);
    }

    /** ResponseBean: the conversation with to_id leaves the asker's list and history (the other side keeps it). */
    Reply deleteConversation(Req req) {
        long me = req.account.id, peer = peer(req, "to_id").id;
        synchronized (this) {
            for (Msg m : msgs) {
                if (between(m, me, peer)) {
                    m.deletedFor.add(me);
                    m.read |= m.to == me;
                }
            }
        }
        return Reply.ok(null);
    }

    /** ResponseBean: a gift message (msg_id) sent to the asker is opened. */
    Reply giftOpen(Req req) {
        String id = req.require("msg_id");
        synchronized (this) {
            for (Msg m : msgs) {
                if (String.valueOf(m.id).equals(id) && m.to == req.account.id && "gift".equals(m.type)) {
                    if (m.ext != null) m.ext.put("is_open", "1");
                    m.read = true;
                    return Reply.ok(null);
                }
            }
        }
        return Reply.error(Reply.BAD_PARAM, "消息不存在");
    }

    /** ResponseBean<FunctionData>: the chat's function panel (send an order, a photo, a camera picture) and input hint. */
    Reply extendFunction(Req req) {
        peer(req, "to_id");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : seed().getAsJsonArray("functions")) {
            JsonObject f = e.getAsJsonObject();
            list.add(Reply.obj("function", Seed.str(f, "function", ""), "image", state.fileUrl(Seed.str(f, "image", "")),
                    "type", Seed.str(f, "type", "")));
        }
        return Reply.ok(Reply.obj("list", list, "message_hint", Seed.str(seed(), "message_hint", "")));
    }

    // ---- what the chat's cards show ----

    /** ResponseBean<List<GoodsData>>: the goods card of goods_id, from the shop's goods. */
    Reply goodsCards(Req req) {
        ShopHandlers shop = ShopHandlers.of(state);
        Map<String, Object> g = shop == null ? null : shop.goodsCard(req.require("goods_id"));
        if (g == null) return Reply.error(Reply.BAD_PARAM, "商品不存在");
        int stock = Integer.parseInt(String.valueOf(g.get("goods_repertory")));
        return Reply.ok(java.util.Collections.singletonList(Reply.obj("goods_id", g.get("goods_id"),
                "goods_link", g.get("goods_detail_link"), "goods_name", g.get("goods_name"), "goods_price", g.get("goods_price"),
                "goods_repertory", g.get("goods_repertory"), "goods_repertory_text", stock > 0 ? "库存" + stock + "件" : "已售罄",
                "main_image", g.get("main_image"), "series_type", String.valueOf(g.get("category_id")),
                "series_type_text", g.get("category_name"), "show_goods_repertory", 1)));
    }

    /**
     * ResponseBean<List<OrderData>>: the order card of item_id ("order-n" a line of an order, or an
     * order id: its first line), from the shop's orders of the account that sent the card.
     */
    @SuppressWarnings("unchecked")
    Reply orderCards(Req req) {
        String item = req.require("item_id");
        String orderId = item.contains("-") ? item.substring(0, item.indexOf('-')) : item;
        long me = req.account.id, owner = me;
        synchronized (this) {
            for (Msg m : msgs) {
                if ("order".equals(m.type) && m.ext != null && item.equals(m.ext.get("item_id")) && (m.from == me || m.to == me)) owner = m.from;
            }
        }
        ShopHandlers shop = ShopHandlers.of(state);
        Map<String, Object> o = shop == null ? null : shop.orderCard(owner, orderId);
        if (o == null) return Reply.error(Reply.BAD_PARAM, "订单不存在");
        List<Map<String, Object>> lines = (List<Map<String, Object>>) o.get("item_list");
        Map<String, Object> line = lines.get(0);
        for (Map<String, Object> l : lines) if (item.equals(l.get("item_id"))) line = l;
        return Reply.ok(java.util.Collections.singletonList(Reply.obj("goods_name", line.get("goods_name"),
                "order_date", o.get("order_date"), "order_id", o.get("order_id"), "order_status_text", o.get("order_status_text"),
                "shopping_quantity", Integer.parseInt(String.valueOf(line.get("shopping_quantity"))),
                "sku_final_price", line.get("sku_final_price"), "sku_image_info", line.get("sku_image_info"),
                "sku_props_list", line.get("sku_props_list"), "redirect_url", o.get("order_detail_url"))));
    }

    /** ResponseBean<List<ImageInfo>>: a stored picture (image_id is its file key) for an image message. */
    Reply imageCards(Req req) {
        String id = req.require("image_id");
        State.StoredFile f = state.file(id);
        if (f == null) return Reply.error(Reply.BAD_PARAM, "图片不存在");
        int[] wh = Seed.size(f);
        String url = state.fileUrl(id);
        return Reply.ok(java.util.Collections.singletonList(Reply.obj("image_id", id, "image_original", url, "image_middle", url,
                "image_thumbnail", url, "image_width", String.valueOf(wh[0]), "image_height", String.valueOf(wh[1]))));
    }
}

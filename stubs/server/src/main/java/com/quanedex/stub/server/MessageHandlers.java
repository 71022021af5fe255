// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


/**
 * Endpoints of friends, friend applications, visitors, fans and follows, people by tag and push
 * (FriendListApi, FriendRequestApi, VisitorApi, FansApi, UserListApi, PushApi, the chat's
 * get_target_account_relation_info and the socket's check_login_status). Friend applications and
 * push devices are kept here; follows and homepage visits are in State, which other areas share;
 * accepting an application posts the chat's add-friend note through state.im. The small catalogue
 * (empty-list texts, the chat's function panel, the soul-mate card) is seed-messages.json.
 */
public final class MessageHandlers {
    private static final String SEED = "seed-messages.json";
    private static final Map<State, JsonObject> SEEDS = Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private final State state;

    /** A friend application; status 0 waiting, 1 accepted, 2 declined. */
    static final class Apply {
        final long from, to;
        int status;
        long ctime;
        boolean seen;

        Apply(long from, long to, long ctime) {
            this.from = from;
            this.to = to;
            this.ctime = ctime;
        }
    }

    private final Map<String, Apply> applies = new LinkedHashMap<>();
    /** Push devices by reg_id: {reg_id, device_id, account_id, enabled}. */
    private final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    /** Pushes sent by the stand-in push service, by push_id: {push_id, account_id, url, shown, clicked}. */
    private final Map<String, Map<String, Object>> pushes = new LinkedHashMap<>();
    private final List<Map<String, Object>> pushReports = new ArrayList<>();

    public MessageHandlers(State state) {
        this.state = state;
        state.messages = this;
    }

    public void register(Router r) {
        r.get("/api/v1/account/get_target_account_relation_info", true, this::relationInfo);
        r.get("api/v1/account/check_login_status", true, req -> Reply.ok(null));
        r.get("/api/v1/account_relation/friend_list", true, this::friendList);
        r.get("/api/v1/account_relation/apply_list", true, this::applyList);
        r.post("/api/v1/account_relation/update_apply_status", true, this::updateApply);
        r.get("/api/v1/account_relation/get_im_friend_status", true, this::friendStatus);
        r.get("/api/v1/account_relation/visitor_list", true, this::visitorList);
        r.post("/api/v1/account_relation/apply_friend", true, this::applyFriend);
        r.get("/api/v1/account_relation/follow_fans_list", true, this::followFansList);
        r.get("/api/v1/account_relation/get_follow_status", false, this::followStatus);
        r.get("/api/v1/xz_interest_tag/get_account_list", false, this::accountsByTag);
        r.post("/push/get_device_id", false, this::deviceId);
        r.post("/push/update_device_token", false, this::deviceToken);
        r.post("/push/upload_enabled_status", false, this::enabledStatus);
        r.post("/push/report", false, this::pushReport);
    }

    // ---- seed and people ----

    /** seed-messages.json with {base} replaced; its images are put in the file store on first use. */
    static JsonObject seed(State state) {
        synchronized (SEEDS) {
            JsonObject s = SEEDS.get(state);
            if (s != null) return s;
            s = Seed.load(SEED, state.baseUrl);
            Seed.makeImages(state, s.getAsJsonObject("images"));
            SEEDS.put(state, s);
            return s;
        }
    }

    private JsonObject seed() {
        return seed(state);
    }

    static String avatar(State state, Account a) {
        return a.avatar == null || a.avatar.isEmpty() ? state.fileUrl(Seed.str(state.seed, "default_avatar", "")) : a.avatar;
    }

    /** Distance between two accounts' last positions ("350m", "2.4km"), "" when either is unknown. */
    static String distance(Account a, Account b) {
        if (a == null || b == null || a.position == null || b.position == null) return "";
        double la1 = Math.toRadians(Double.parseDouble((String) a.position.get("position_latitude")));
        double la2 = Math.toRadians(Double.parseDouble((String) b.position.get("position_latitude")));
        double dl = Math.toRadians(Double.parseDouble((String) b.position.get("position_longitude"))
                - Double.parseDouble((String) a.position.get("position_longitude")));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
        long m = Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
        return m < 1000 ? m + "m" : String.format("%.1fkm", m / 1000.0);
    }

    private static String place(Account a) {
        return a.position == null ? a.hometown : String.valueOf(a.position.get("position_name"));
    }

    /** AccountInfo (chat_list's account_info) of id as seen by me. */
    static Map<String, Object> brief(State state, long id, long me) {
        Account a = state.account(id);
        if (a == null) return Reply.obj("account_id", String.valueOf(id));
        synchronized (state) {
            return Reply.obj("account_id", String.valueOf(id), "avatar", avatar(state, a), "company", a.company,
                    "distance", distance(state.account(me), a), "job", a.job, "nick_name", a.nickName,
                    "personal_link", HomeHandlers.personalLink(String.valueOf(id)));
        }
    }

    /** Friend / FriendRequest / Visitor person fields. */
    private Map<String, Object> person(Account a) {
        synchronized (state) {
            return Reply.obj("account_id", a.id, "nick_name", a.nickName, "avatar_path", avatar(state, a), "company", a.company,
                    "job", a.job, "position", place(a), "personal_link", HomeHandlers.personalLink(String.valueOf(a.id)));
        }
    }

    /** SearchItem of a as seen by me. */
    private Map<String, Object> searchItem(Account a, long me) {
        synchronized (state) {
            Object intro = a.extra.get("introduction");
            return Reply.obj("account_id", String.valueOf(a.id), "avatar", avatar(state, a), "follow_status", followStatus(me, a.id),
                    "is_me", a.id == me ? 1 : 0, "introduction", intro == null ? "" : intro.toString(), "nick_name", a.nickName,
                    "personal_link", HomeHandlers.personalLink(String.valueOf(a.id)));
        }
    }

    private Account account(String id, String missing) {
        Account a = null;
        try {
            if (id != null) a = state.account(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (a == null) throw new ApiError(Reply.BAD_PARAM, missing);
        return a;
    }

    private Map<String, Object> emptyInfo(String which) {
        JsonObject e = seed().getAsJsonObject("empty");
        return Reply.obj("empty_text", Seed.str(e, which, ""), "image_url", state.fileUrl(Seed.str(e, "image", "")));
    }

    /** Page p (from 1) of size: {list, p, size, total, next (the next page, 0: none)}. */
    private static Map<String, Object> page(List<?> all, Req req) {
        int p = Math.max(1, req.intParam("p", 1)), size = Math.max(1, req.intParam("size", 20));
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), from + size);
        return Reply.obj("list", new ArrayList<>(all.subList(from, to)), "p", p, "size", size, "total", all.size(),
                "next", to < all.size() ? p + 1 : 0);
    }

    // ---- follows (kept in State) ----

    /** "1" not following, "2" following, "3" following each other. */
    String followStatus(long me, long other) {
        String a = String.valueOf(me), b = String.valueOf(other);
        if (!state.follows(a, b)) return "1";
        return state.follows(b, a) ? "3" : "2";
    }

    /** FollowBean: the asker's follow status towards relation_account_id ("1" when signed out). */
    Reply followStatus(Req req) {
        Account other = account(req.require("relation_account_id"), "用户不存在");
        return Reply.ok(Reply.obj("follow_status", req.account == null ? "1" : followStatus(req.account.id, other.id)));
    }

    /** ResponseBean<SearchBean>: list_type 1 the accounts the asker follows, 2 the asker's fans, newest accounts first. */
    Reply followFansList(Req req) {
        String type = req.require("list_type");
        if (!type.equals("1") && !type.equals("2")) throw new ApiError(Reply.BAD_PARAM, "参数 list_type 不正确");
        long me = req.account.id;
        String m = String.valueOf(me);
        List<Map<String, Object>> out = new ArrayList<>();
        List<Account> all = state.accounts();
        Collections.reverse(all);
        for (Account a : all) {
            String id = String.valueOf(a.id);
            if (type.equals("1") ? state.follows(m, id) : state.follows(id, m)) out.add(searchItem(a, me));
        }
        Map<String, Object> page = page(out, req);
        page.put("empty_info", emptyInfo(type.equals("1") ? "follows" : "fans"));
        return Reply.ok(page);
    }

    /** ResponseBean<SearchBean>: the accounts that chose tag_id (Account.extra "tag_ids"), newest first. */
    Reply accountsByTag(Req req) {
        String tag = req.require("tag_id");
        long me = req.account == null ? 0 : req.account.id;
        List<Map<String, Object>> out = new ArrayList<>();
        List<Account> all = state.accounts();
        Collections.reverse(all);
        for (Account a : all) {
            Object tags;
            synchronized (state) {
                tags = a.extra.get("tag_ids");
            }
            if (tags instanceof Collection && ((Collection<?>) tags).contains(tag)) out.add(searchItem(a, me));
        }
        Map<String, Object> page = page(out, req);
        page.put("empty_info", emptyInfo("users"));
        return Reply.ok(page);
    }

    // ---- the chat's view of the other person ----

    /** UserBean: show_account_id's name, avatar, work, distance from the asker and membership. */
    Reply relationInfo(Req req) {
        Account a = account(req.require("show_account_id"), "用户不存在");
        synchronized (state) {
            String work = a.job.isEmpty() || a.company.isEmpty() ? a.job + a.company : a.job + "/" + a.company;
            return Reply.ok(Reply.obj("avatar", avatar(state, a), "nick_name", a.nickName, "distance", distance(req.account, a),
                    "work", work, "personal_link", HomeHandlers.personalLink(String.valueOf(a.id)),
                    "report_link", state.baseUrl + "h5/report?target_account_id=" + a.id,
                    "to_member_status", "1".equals(a.memberStatus) ? 1 : 0));
        }
    }

    // ---- friends ----

    private static String key(long from, long to) {
        return from + ":" + to;
    }

    public synchronized boolean friends(long a, long b) {
        Apply x = applies.get(key(a, b)), y = applies.get(key(b, a));
        return (x != null && x.status == 1) || (y != null && y.status == 1);
    }

    /** RelationStatus of me towards other: "0" friends (send a message), "3" applied, "4" they applied (accept), "1" add. */
    private synchronized Map<String, Object> relation(long me, long other) {
        if (friends(me, other)) return Reply.obj("button_text", "发消息", "button_type", "0");
        Apply mine = applies.get(key(me, other)), theirs = applies.get(key(other, me));
        if (theirs != null && theirs.status == 0) return Reply.obj("button_text", "通过", "button_type", "4");
        if (mine != null && mine.status == 0) return Reply.obj("button_text", "已申请", "button_type", "3");
        return Reply.obj("button_text", "加好友", "button_type", "1");
    }

    /** The session list's friend_apply entry of an account ({title, icon_url, not_read_count, time, time_text}), null when nobody applied. */
    public synchronized Map<String, Object> applySummary(long me) {
        Apply last = null;
        int unseen = 0;
        for (Apply a : applies.values()) {
            if (a.to != me) continue;
            if (last == null || a.ctime >= last.ctime) last = a;
            if (!a.seen) unseen++;
        }
        if (last == null) return null;
        JsonObject f = seed().getAsJsonObject("friend_apply");
        return Reply.obj("title", Seed.str(f, "title", ""), "icon_url", state.fileUrl(Seed.str(f, "icon", "")),
                "not_read_count", unseen, "time", String.valueOf(last.ctime / 1000),
                "time_text", ImHandlers.timeText(last.ctime, state.now()));
    }

    /** FriendBean: the asker's friends, newest friendship first. */
    Reply friendList(Req req) {
        long me = req.account.id;
        List<Apply> accepted = new ArrayList<>();
        synchronized (this) {
            for (Apply a : applies.values()) if (a.status == 1 && (a.from == me || a.to == me)) accepted.add(a);
        }
        accepted.sort((x, y) -> Long.compare(y.ctime, x.ctime));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Apply a : accepted) out.add(person(state.account(a.from == me ? a.to : a.from)));
        Map<String, Object> page = page(out, req);
        page.put("empty_info", emptyInfo("friends"));
        return Reply.ok(page);
    }

    /** FriendRequestBean: applications to the asker, newest first; unread until this list has shown them. */
    Reply applyList(Req req) {
        long me = req.account.id;
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (this) {
            List<Apply> mine = new ArrayList<>();
            for (Apply a : applies.values()) if (a.to == me) mine.add(a);
            mine.sort((x, y) -> Long.compare(y.ctime, x.ctime));
            for (Apply a : mine) {
                Map<String, Object> p = person(state.account(a.from));
                p.put("unread", a.seen ? "0" : "1");
                p.put("apply_status", a.status == 1 ? Reply.obj("button_text", "发消息", "button_type", "0")
                        : Reply.obj("button_text", a.status == 2 ? "已拒绝" : "通过", "button_type", a.status == 2 ? "2" : "1"));
                p.put("time_text", ImHandlers.timeText(a.ctime, state.now()));
                p.put("apply_ctime", String.valueOf(a.ctime / 1000));
                out.add(p);
            }
            Map<String, Object> page = page(out, req);
            for (Apply a : mine) a.seen = true;
            page.put("empty_info", emptyInfo("applies"));
            return Reply.ok(page);
        }
    }

    /** The soul-mate card two new friends are shown: me on the left, the other on the right. */
    private Map<String, Object> soulMate(Account me, Account other) {
        JsonObject s = seed().getAsJsonObject("soul_mate");
        String logo = state.fileUrl(Seed.str(s, "logo", "")), bg = state.fileUrl(Seed.str(s, "avatar_bg", ""));
        synchronized (state) {
            return Reply.obj("title", Seed.str(s, "title", ""),
                    "desc", Reply.obj("desc_text", Seed.str(s, "desc_text", "").replace("{name}", other.nickName),
                            "desc_important", Seed.str(s, "desc_important", "")),
                    "left_avatar", avatar(state, me), "left_avatar_bg", bg, "left_logo", logo,
                    "left_button", Reply.obj("button_text", Seed.str(s, "left_button", ""), "button_type", "1"),
                    "right_avatar", avatar(state, other), "right_avatar_bg", bg, "right_logo", logo,
                    "right_button", Reply.obj("button_text", Seed.str(s, "right_button", ""), "button_type", "2"));
        }
    }

    /** Accepts from's application to me: friends from now, the chat gets the add-friend note. */
    private Map<String, Object> accept(Apply a, Account me, Account from) {
        synchronized (this) {
            a.status = 1;
            a.seen = true;
        }
        JsonObject t = seed().getAsJsonObject("add_friend");
        String meName, fromName;
        synchronized (state) {
            meName = me.nickName;
            fromName = from.nickName;
        }
        state.im.post(me.id, from.id, "sys_add_friend", "", Reply.obj(
                "from_text", Seed.str(t, "from_text", "").replace("{name}", fromName),
                "to_text", Seed.str(t, "to_text", "").replace("{name}", meName)));
        Map<String, Object> r = relation(me.id, from.id);
        r.put("soul_mate", soulMate(me, from));
        return r;
    }

    /** ResponseBean<RelationStatus>: status 1 accepts, 2 declines update_account_id's application to the asker. */
    Reply updateApply(Req req) {
        Account from = account(req.require("update_account_id"), "用户不存在");
        String status = req.require("status");
        if (!status.equals("1") && !status.equals("2")) throw new ApiError(Reply.BAD_PARAM, "参数 status 不正确");
        Apply a;
        synchronized (this) {
            a = applies.get(key(from.id, req.account.id));
            if (a == null) throw new ApiError(Reply.BAD_PARAM, "没有找到该好友申请");
            if (a.status == 1) throw new ApiError(Reply.BAD_PARAM, "你们已经是好友了");
            if (status.equals("2")) {
                a.status = 2;
                a.seen = true;
                return Reply.envelope(200, Reply.OK, "已拒绝", Reply.obj("button_text", "已拒绝", "button_type", "2"));
            }
        }
        return Reply.envelope(200, Reply.OK, "已通过好友申请", accept(a, req.account, from));
    }

    /** ResponseBean<RelationStatus>: the asker applies to add_account_id. */
    Reply applyFriend(Req req) {
        Account to = account(req.require("add_account_id"), "用户不存在");
        Map<String, Object> r = apply(req.account, to);
        return Reply.envelope(200, Reply.OK, r.containsKey("soul_mate") ? "你们已成为好友" : "好友申请已发送", r);
    }

    /**
     * from applies to be to's friend (and to gets friend_apply on its socket); when to applied
     * first, they become friends at once. Returns from's RelationStatus towards to.
     */
    public Map<String, Object> apply(Account from, Account to) {
        long me = from.id;
        if (to.id == me) throw new ApiError(Reply.BAD_PARAM, "不能添加自己为好友");
        Apply theirs;
        synchronized (this) {
            if (friends(me, to.id)) throw new ApiError(Reply.BAD_PARAM, "你们已经是好友了");
            theirs = applies.get(key(to.id, me));
            if (theirs == null || theirs.status != 0) {
                Apply a = applies.get(key(me, to.id));
                if (a == null) applies.put(key(me, to.id), a = new Apply(me, to.id, state.now()));
                a.status = 0;
                a.seen = false;
                a.ctime = state.now();
                theirs = null;
            }
        }
        if (theirs != null) return accept(theirs, from, to);
        String name;
        synchronized (state) {
            name = from.nickName;
        }
        state.sockets.pushToAccount(to.id, "friend_apply", Reply.obj("from_id", String.valueOf(me), "to_id", String.valueOf(to.id),
                "type", "friend_apply", "msg", name + "申请添加你为好友", "ctime", state.now(), "is_read", "0"));
        return relation(me, to.id);
    }

    /** ResponseBean<FriendStatus>: {result: {button_status 1 accept their application, 2 may apply, 3 friends or applied}}. */
    Reply friendStatus(Req req) {
        Account other = account(req.require("friend_account_id"), "用户不存在");
        String type = (String) relation(req.account.id, other.id).get("button_type");
        int status = type.equals("4") ? 1 : type.equals("1") ? 2 : 3;
        String text = status == 1 ? "通过好友申请" : status == 2 ? "加为好友" : type.equals("0") ? "已是好友" : "已申请";
        return Reply.ok(Reply.obj("result", Reply.obj("button_status", status, "button_text", text)));
    }

    // ---- visitors (State keeps the homepage visits) ----

    /** VisitorBean: who visited the asker's homepage, latest visit first, one row a visitor; unread until listed once. */
    Reply visitorList(Req req) {
        long me = req.account.id;
        Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
        List<Map<String, Object>> visits = state.visits();
        for (int i = visits.size() - 1; i >= 0; i--) {
            Map<String, Object> v = visits.get(i);
            if (Long.valueOf(me).equals(v.get("host")) && !Long.valueOf(me).equals(v.get("visitor"))) latest.putIfAbsent(v.get("visitor"), v);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : latest.values()) {
            Account a = state.account((Long) v.get("visitor"));
            if (a == null) continue;
            Map<String, Object> p = person(a);
            long t = (Long) v.get("ctime");
            p.put("relation_status", relation(me, a.id));
            p.put("time_text", ImHandlers.timeText(t, state.now()));
            p.put("visit_time", String.valueOf(t / 1000));
            synchronized (state) {
                p.put("unread", Boolean.TRUE.equals(v.get("seen")) ? "0" : "1");
            }
            out.add(p);
        }
        Map<String, Object> page = page(out, req);
        synchronized (state) {
            for (Map<String, Object> v : visits) if (Long.valueOf(me).equals(v.get("host"))) v.put("seen", true);
        }
        page.put("empty_info", emptyInfo("visitors"));
        return Reply.ok(page);
    }

    // ---- push (the push services are stand-ins: the stand-in sends, the app's receivers report) ----

    /** Sends a push to an account: the payload the push SDKs hand the app's receivers ({push_id, url}). */
    public synchronized Map<String, Object> sendPush(long accountId, String url) {
        String id = "p" + (pushes.size() + 1);
        pushes.put(id, Reply.obj("push_id", id, "account_id", accountId, "url", url, "shown", false, "clicked", false));
        return Reply.obj("push_id", id, "url", url);
    }

    /** A push as stored: {push_id, account_id, url, shown, clicked}. */
    public synchronized Map<String, Object> push(String id) {
        Map<String, Object> p = pushes.get(id);
        return p == null ? null : new LinkedHashMap<>(p);
    }

    /** A device registered for push by its reg_id: {reg_id, device_id, account_id, enabled}, or null. */
    public synchronized Map<String, Object> device(String regId) {
        Map<String, Object> d = devices.get(regId);
        return d == null ? null : new LinkedHashMap<>(d);
    }

    /** ResponseBean: {deviceId}: the device_id sent, or a new one. */
    Reply deviceId(Req req) {
        return Reply.ok(Reply.obj("deviceId", req.param("device_id", "d" + state.randomHex(8))));
    }

    /** ResponseBean: stores the push reg_id of this device (and its account when signed in). */
    Reply deviceToken(Req req) {
        String reg = req.require("reg_id");
        synchronized (this) {
            Map<String, Object> d = devices.computeIfAbsent(reg, k -> Reply.obj("reg_id", reg, "enabled", true));
            d.put("device_id", req.param("device_id", ""));
            d.put("account_id", req.account == null ? null : req.account.id);
        }
        return Reply.ok(null);
    }

    /** ResponseBean: whether this device shows notifications (status 1 on, 0 off). */
    Reply enabledStatus(Req req) {
        String reg = req.require("reg_id"), status = req.require("status");
        synchronized (this) {
            Map<String, Object> d = devices.get(reg);
            if (d == null) throw new ApiError(Reply.BAD_PARAM, "设备未注册");
            d.put("enabled", status.equals("1"));
        }
        return Reply.ok(null);
    }

    /** ResponseBean: type 1 a push was shown, 2 it was clicked. */
    Reply pushReport(Req req) {
        String type = req.require("type"), id = req.param("push_id");
        if (!type.equals("1") && !type.equals("2")) throw new ApiError(Reply.BAD_PARAM, "参数 type 不正确");
        synchronized (this) {
            pushReports.add(Reply.obj("push_id", id, "type", type, "reg_id", req.param("reg_id"), "time", state.now() / 1000));
            Map<String, Object> p = id == null ? null : pushes.get(id);
            if (p != null) p.put(type.equals("1") ? "shown" : "clicked", true);
        }
        return Reply.ok(null);
    }
}

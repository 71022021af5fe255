// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


/**
 * Endpoints of home, discovery, search and topics (HomeApi, ProductApi, TalkApi, FindApi, SearchApi,
 * TopicApi, TopicNotifyApi, AllChatApi). The catalogue (home blocks, topics, feeds, products) is
 * seed-home.json; follows, likes, comments and hi-fives are kept in State, which other areas share.
 * Lists are paged from the stored lists by the p and size the app sends.
 */
public final class HomeHandlers {
    /** Comment types: on a topic (its thread is the topic id) and on a post. */
    static final String TOPIC_COMMENT = "1", POST_COMMENT = "2";
    /** Like type of the home feed and of the find feed's photos. */
    static final String FEED_LIKE = "xz_feed", FIND_LIKE = "xz_dynamic";

    private final State state;
    private JsonObject seed;
    /** Alert ids each account has reported (event_alert_report): not offered again. */
    private final Map<Long, Set<String>> reportedAlerts = new HashMap<>();
    /** Feed ids each account has watched past watch_report_seconds. */
    private final Map<Long, Set<String>> watched = new HashMap<>();
    /** Seed authors (signed-up accounts made from the seed): mobile → account id; their introductions. */
    private final Map<String, String> authors = new HashMap<>();
    private final Map<String, String> introductions = new HashMap<>();
    /** Reminder (comment) ids each account has been shown by msg/list. */
    private final Map<Long, Set<String>> readReminders = new HashMap<>();

    public HomeHandlers(State state) {
        this.state = state;
        state.home = this;
    }

    public void register(Router r) {
        r.get("/api/v1/home/index", false, this::index);
        r.get("/api/v1/home/rolling_notify", false, this::rollingNotify);
        r.get("/api/v1/home/account_slide", false, this::accountSlide);
        r.get("/api/v1/home/feed", false, this::homeFeed);
        r.post("/api/v1/feed/home_feed_watch_report", true, this::watchReport);
        r.get("/api/v1/article/list", false, this::articles);
        r.get("/api/v1/alert/get_event_alert", true, this::eventAlert);
        r.post("/api/v1/alert/event_alert_report", true, this::eventAlertReport);
        r.get("/api/v1/hi_five/no_handle_list", false, this::hiFivesToHandle);
        r.get("/api/v1/hi_five/search_list", false, this::hiFiveUsers);
        r.post("/api/v1/hi_five/create", true, this::hiFive);
        r.post("/api/v1/hi_five/update_read", true, this::hiFiveRead);
        r.post("/api/v1/like/create", true, this::like);
        r.get("/api/v1/goods/product", false, this::product);
        r.get("/api/v1/topic/list", false, this::topics);
        r.get("/api/v1/topic/my_topic_list", true, this::myTopics);
        r.get("/api/v1/comment/list_all", false, this::commentArea);
        r.get("/api/v1/msg/list", true, this::reminders);
        r.get("/api/v1/find/feed", false, this::findFeed);
        r.get("/api/v1/banner/get_banner", false, this::banners);
        r.get("/api/v1/account/search_user", false, this::searchUser);
        r.post("/api/v1/account_relation/handle_follow", true, this::handleFollow);
    }

    // ---- seed, paging, people ----

    synchronized JsonObject seed() {
        if (seed != null) return seed;
        seed = Seed.load("seed-home.json", state.baseUrl);
        Seed.makeImages(state, seed.getAsJsonObject("images"));
        for (JsonObject a : list(seed, "authors")) {
            Account account = state.findOrCreateAccount(Seed.str(a, "mobile", ""), url(a, "avatar"));
            synchronized (state) {
                account.nickName = Seed.str(a, "nick_name", account.nickName);
                account.job = Seed.str(a, "job", "");
                account.company = Seed.str(a, "company", "");
            }
            authors.put(Seed.str(a, "mobile", ""), String.valueOf(account.id));
            introductions.put(String.valueOf(account.id), Seed.str(a, "introduction", ""));
        }
        return seed;
    }

    private JsonObject obj(String name) {
        return seed().getAsJsonObject(name);
    }

    private List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    private String url(JsonObject o, String name) {
        return state.fileUrl(Seed.str(o, name, ""));
    }

    /** {width, height, image_url} of a seed image (the Logo / WeatherInfo shape). */
    private Map<String, Object> icon(String key) {
        int[] wh = Seed.size(state.file(key));
        return Reply.obj("width", wh[0], "height", wh[1], "image_url", state.fileUrl(key));
    }

    /** Page p (from 1) of size items: {list, next (1: more), p, size, total}. */
    static Map<String, Object> page(List<?> all, Req req, int defSize) {
        int p = Math.max(1, req.intParam("p", 1)), size = Math.max(1, req.intParam("size", defSize));
        int from = Math.min(all.size(), (p - 1) * size), to = Math.min(all.size(), from + size);
        return Reply.obj("list", new ArrayList<>(all.subList(from, to)), "next", to < all.size() ? 1 : 0,
                "p", p, "size", size, "total", all.size());
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String scheme(String key, String json) {
        return "xiaozhuo://" + key + ".xiaozhuo?json_params=" + enc(json);
    }

    static String personalLink(String accountId) {
        return scheme("open_personal_homepage", "{\"target_account_id\":\"" + accountId + "\"}");
    }

    static String topicUrl(String topicId) {
        return scheme("comment_area", "{\"thread_id\":\"" + topicId + "\"}");
    }

    /** The account id of the seed author with this mobile. */
    public synchronized String authorId(String mobile) {
        seed();
        return authors.get(mobile);
    }

    /** A user {account_id, nick_name, avatar, job, company, introduction (the profile's, else the seed's)}; null when unknown. */
    Map<String, Object> person(String id) {
        seed();
        Account a;
        try {
            a = state.account(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
        if (a == null) return null;
        Object intro = state.mine == null ? null : state.mine.profileOf(a.id).get("introduction");
        if (intro == null || "".equals(intro)) intro = introductions.getOrDefault(id, "");
        synchronized (state) {
            String avatar = a.avatar == null || a.avatar.isEmpty() ? state.fileUrl(Seed.str(state.seed, "default_avatar", ""))
                    : a.avatar.startsWith("http") ? a.avatar : state.fileUrl(a.avatar);
            return Reply.obj("account_id", id, "nick_name", a.nickName, "avatar", avatar, "job", a.job,
                    "company", a.company, "introduction", intro);
        }
    }

    /** Everyone signed up, newest first. */
    private List<Map<String, Object>> people() {
        seed();
        List<Map<String, Object>> out = new ArrayList<>();
        List<Account> accounts = state.accounts();
        Collections.reverse(accounts);
        for (Account a : accounts) out.add(person(String.valueOf(a.id)));
        return out;
    }

    static String me(Req req) {
        return req.account == null ? "" : String.valueOf(req.account.id);
    }

    /** handle_follow's follow_status: "1" not following, "2" following, "3" following each other. */
    String followStatus(String me, String other) {
        if (!state.follows(me, other)) return "1";
        return state.follows(other, me) ? "3" : "2";
    }

    static String day(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    /** Time text of a stored moment: 刚刚, N分钟前, N小时前, else the date. */
    String timeText(long ms) {
        long s = (state.now() - ms) / 1000;
        if (s < 60) return "刚刚";
        if (s < 3600) return s / 60 + "分钟前";
        if (s < 86400) return s / 3600 + "小时前";
        return day(ms, "MM-dd");
    }

    // ---- home ----

    /** HomeBean: the home blocks; day and week from today's date. */
    Reply index(Req req) {
        JsonObject i = obj("index");
        List<Map<String, Object>> cards = new ArrayList<>();
        for (JsonObject c : list(i, "cards")) {
            cards.add(Reply.obj("width", Seed.num(c, "width", 0), "height", Seed.num(c, "height", 0),
                    "image_url", url(c, "image"), "link", Seed.str(c, "link", "")));
        }
        long now = state.now();
        return Reply.ok(Reply.obj("app_area", Seed.str(i, "app_area", ""), "app_title", Seed.str(i, "app_title", ""),
                "week_text", day(now, "EEEE"), "day_text", day(now, "M月d日"),
                "area_weather_text", Seed.str(i, "area_weather_text", ""), "area", Seed.str(i, "app_area", ""),
                "date", day(now, "M月d日 EEEE"), "weather", Seed.str(i, "weather", ""),
                "search_placeholder", Seed.str(i, "search_placeholder", ""), "logo_icon", icon(Seed.str(i, "logo", "")),
                "scan_qrcode_icon", icon(Seed.str(i, "scan", "")), "search_icon", icon(Seed.str(i, "search", "")),
                "card_list", cards, "background", url(i, "background")));
    }

    /** HomeRollNoticeBean: the seed notices. */
    Reply rollingNotify(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject n : list(seed(), "rolling_notify")) {
            out.add(Reply.obj("alert_desc", Seed.str(n, "alert_desc", ""), "button_text", Seed.str(n, "button_text", ""),
                    "link_type", Seed.num(n, "link_type", 0), "link_value", Seed.str(n, "link_value", "")));
        }
        return Reply.ok(out);
    }

    /** HomeAccountBean: the members, newest first, but the asker. */
    Reply accountSlide(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : people()) {
            if (p.get("account_id").equals(me(req))) continue;
            out.add(Reply.obj("account_id", p.get("account_id"), "avatar", p.get("avatar"), "nick_name", p.get("nick_name"),
                    "redirect_type", "1", "redirect_url", personalLink((String) p.get("account_id"))));
        }
        return Reply.ok(page(out, req, 10));
    }

    /** HomeArticleBean: the seed articles, paged. */
    Reply articles(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject a : list(seed(), "articles")) {
            out.add(Reply.obj("id", Seed.str(a, "id", ""), "title", Seed.str(a, "title", ""), "url", Seed.str(a, "url", "")));
        }
        return Reply.ok(page(out, req, 20));
    }

    private static String countText(int n) {
        return n < 10000 ? String.valueOf(n) : String.format(Locale.US, "%.1fw", n / 10000.0);
    }

    private int commentCount(String type, String relationId) {
        int n = 0;
        for (Map<String, Object> c : state.comments()) {
            if (type.equals(c.get("comment_type")) && relationId.equals(String.valueOf(c.get("relation_id")))) n++;
        }
        return n;
    }

    private int hiFivesTo(String accountId) {
        Set<Object> from = new HashSet<>();
        for (Map<String, Object> h : state.hiFives()) if (accountId.equals(h.get("to"))) from.add(h.get("from"));
        return from.size();
    }

    private boolean hiFived(String from, String to) {
        for (Map<String, Object> h : state.hiFives()) if (from.equals(h.get("from")) && to.equals(h.get("to"))) return true;
        return false;
    }

    /**
     * HomeVideoFeedBean: the seed video posts with the asker's follow (handle_follow's scale: 1 not
     * following, so un_follow_icon_url is the follow button), like and hi-five states.
     */
    Reply homeFeed(Req req) {
        String me = me(req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject f : list(seed(), "feed")) out.add(feedItem(f, me));
        Map<String, Object> page = page(out, req, 20);
        page.put("time", day(state.now(), "HH:mm"));
        return Reply.ok(page);
    }

    /** One video post as the home feed and a search result's recommend_list show it, to the asker me. */
    private Map<String, Object> feedItem(JsonObject f, String me) {
        JsonObject icons = obj("feed_icons");
        String id = Seed.str(f, "id", ""), author = authorId(Seed.str(f, "author", ""));
        Map<String, Object> p = person(author);
        int likes = state.likeCount(FEED_LIKE, id), comments = commentCount(POST_COMMENT, id), hi = hiFivesTo(author);
        String frame = url(f, "frame"), description = Seed.str(f, "description", "");
        Map<String, Object> video = Reply.obj("video_id", Integer.parseInt(id), "video_mp4_path", Seed.str(f, "video", ""),
                "video_path", Seed.str(f, "video", ""), "video_first_frame", frame, "video_mp4_preview_path", Seed.str(f, "video", ""),
                "video_gif_preview_path", frame, "video_original_width", "360", "video_original_height", "640");
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(Reply.obj("video_info", video));
        return Reply.obj("id", id, "description", description,
                "account_info", Reply.obj("account_id", author, "avatar", p.get("avatar"), "nick_name", p.get("nick_name"),
                        "personal_link", personalLink(author), "follow_status", Integer.parseInt(followStatus(me, author)),
                        "need_follow", 1, "need_greet", 0, "need_send_gift", 1),
                "is_me", author.equals(me) ? 1 : 0, "follow_status", Integer.parseInt(followStatus(me, author)),
                "like_status", state.liked(FEED_LIKE, id, me) ? 1 : 0, "like_num", String.valueOf(likes), "like_num_text", countText(likes),
                "comment_num", String.valueOf(comments), "comment_num_text", countText(comments),
                "hi_five_status", hiFived(me, author) ? "1" : "0", "hi_five_num", String.valueOf(hi), "hi_five_text", countText(hi),
                "hi_five_image_info", url(icons, "hi_five"), "un_hi_five_image_info", url(icons, "un_hi_five"),
                "favorite_icon_url", url(icons, "like"), "un_favorite_icon_url", url(icons, "unlike"),
                "follow_icon_url", url(icons, "followed"), "un_follow_icon_url", url(icons, "follow"), "comment_icon_url", "", "gift_icon_url", "", "share_icon_url", "",
                "need_follow", 1, "need_hi_five", 1, "need_comment", 1, "need_send_gift", 1, "need_share", 1,
                "share_info", PostHandlers.shareInfo(p.get("nick_name") + "的视频", "分享视频", description, frame,
                        state.baseUrl + "h5/inspiration/" + id, p.get("avatar"), p.get("nick_name"), ""),
                "jump_type", 0, "jump_url", "", "report_link", "", "item_list", items);
    }

    /** Records that the asker watched a feed video. */
    Reply watchReport(Req req) {
        String id = req.require("id");
        boolean known = false;
        for (JsonObject f : list(seed(), "feed")) known |= Seed.str(f, "id", "").equals(id);
        if (!known) throw new ApiError(Reply.BAD_PARAM, "内容不存在");
        synchronized (state) {
            watched.computeIfAbsent(req.account.id, k -> new LinkedHashSet<>()).add(id);
        }
        return Reply.ok(null);
    }

    /** The feed ids an account has watched. */
    public Set<String> watched(long accountId) {
        synchronized (state) {
            return new LinkedHashSet<>(watched.getOrDefault(accountId, Collections.emptySet()));
        }
    }

    // ---- special identity (free admission) ----

    /** ResponseBean<SpecialIdetityBean>: the seed alert until the asker reports it; then no alert. */
    Reply eventAlert(Req req) {
        JsonObject a = obj("event_alert");
        String id = Seed.str(a, "id", "");
        synchronized (state) {
            if (reportedAlerts.getOrDefault(req.account.id, Collections.emptySet()).contains(id)) return Reply.ok(Reply.obj());
        }
        return Reply.ok(Reply.obj("member_action_alert", Reply.obj("id", id, "title", Seed.str(a, "title", ""),
                "top_desc", Seed.str(a, "top_desc", ""), "bottom_desc", Seed.str(a, "bottom_desc", ""),
                "button_text", Seed.str(a, "button_text", ""), "button_url", Seed.str(a, "button_url", ""),
                "image_info", icon(Seed.str(a, "image", "")), "close_icon_info", icon(Seed.str(a, "close", "")),
                "show_close_icon", Seed.num(a, "show_close_icon", 1))));
    }

    Reply eventAlertReport(Req req) {
        String id = req.require("id");
        req.require("alert_type");
        if (!id.equals(Seed.str(obj("event_alert"), "id", ""))) throw new ApiError(Reply.BAD_PARAM, "提醒不存在");
        synchronized (state) {
            reportedAlerts.computeIfAbsent(req.account.id, k -> new LinkedHashSet<>()).add(id);
        }
        return Reply.ok(null);
    }

    // ---- hi-fives ----

    /** HiFiveDialogBean: hi-fives to the asker not handled yet; pop_type "2" when the asker hi-fived back (mutual). */
    Reply hiFivesToHandle(Req req) {
        JsonObject c = obj("hi_five");
        String me = me(req);
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        synchronized (state) {
            for (Map<String, Object> h : state.hiFives()) {
                if (!me.equals(h.get("to")) || Boolean.TRUE.equals(h.get("handled")) || !seen.add(h.get("from"))) continue;
                String from = (String) h.get("from");
                Map<String, Object> p = person(from);
                boolean mutual = hiFived(me, from);
                out.add(Reply.obj("account_id", from, "nick_name", p == null ? "" : p.get("nick_name"),
                        "avatar", p == null ? "" : p.get("avatar"), "pop_type", mutual ? "2" : "1",
                        "button_text", Seed.str(c, mutual ? "message_text" : "back_text", ""),
                        "send_message_link", scheme("send_message", "{\"account_id\":\"" + from + "\"}"),
                        "shake_hands_image", Reply.obj("image_original", url(c, "shake"), "image_width", "200", "image_height", "120"),
                        "middle_text_image", Reply.obj("image_original", url(c, "shake"), "image_width", "200", "image_height", "120")));
            }
        }
        return Reply.ok(page(out, req, 20));
    }

    /** HiFiveUserBean: who hi-fived hi_account_id, with the pop-up's texts. */
    Reply hiFiveUsers(Req req) {
        String target = req.require("hi_account_id");
        JsonObject c = obj("hi_five");
        List<Map<String, Object>> out = new ArrayList<>();
        Set<Object> seen = new HashSet<>();
        for (Map<String, Object> h : state.hiFives()) {
            if (!target.equals(h.get("to")) || !seen.add(h.get("from"))) continue;
            Map<String, Object> p = person((String) h.get("from"));
            if (p == null) continue;
            out.add(Reply.obj("account_id", p.get("account_id"), "nick_name", p.get("nick_name"), "avatar", p.get("avatar"),
                    "pop_type", "1", "personal_link", personalLink((String) p.get("account_id"))));
        }
        Map<String, Object> page = page(out, req, 50);
        page.put("pop_desc", Reply.obj("title", Seed.str(c, "title", ""),
                "content", out.isEmpty() ? Seed.str(c, "content", "") : out.size() + "人和TA击掌", "button_text", Seed.str(c, "button_text", "")));
        return Reply.ok(page);
    }

    /**
     * CreateHiFiveBean: stores a hi-five from the asker to hi_account_id and posts it to the chat: its
     * content the JSON that ChatActivity's hi-five reads (hello_id, the sender's last position), a
     * first hi-five (hi_type 1) to be returned (can_five_back).
     */
    Reply hiFive(Req req) {
        String to = req.require("hi_account_id"), type = req.param("hi_type", "1");
        if (person(to) == null) throw new ApiError(Reply.BAD_PARAM, "用户不存在");
        if (to.equals(me(req))) throw new ApiError(Reply.BAD_PARAM, "不能和自己击掌");
        Map<String, Object> h = state.addHiFive(Reply.obj("from", me(req), "to", to, "hi_type", type));
        Map<String, Object> at;
        synchronized (state) {
            at = req.account.position == null ? Reply.obj() : req.account.position;
        }
        String content = Reply.GSON.toJson(Reply.obj("hello_id", h.get("id"),
                "latitude", at.getOrDefault("position_latitude", ""), "longitude", at.getOrDefault("position_longitude", "")));
        state.im.post(req.account.id, Long.parseLong(to), "hifive", content, Reply.obj("can_five_back", "1".equals(type),
                "icon", url(obj("feed_icons"), "hi_five"), "icon_desc", Seed.str(obj("hi_five"), "back_text", ""), "hifive_type", type));
        return Reply.envelope(200, Reply.OK, "击掌成功", Reply.obj("result", "1"));
    }

    /** Marks the hi-fives from hi_account_id to the asker handled. */
    Reply hiFiveRead(Req req) {
        String from = req.require("hi_account_id");
        synchronized (state) {
            for (Map<String, Object> h : state.hiFives()) {
                if (from.equals(h.get("from")) && me(req).equals(h.get("to"))) h.put("handled", true);
            }
        }
        return Reply.ok(null);
    }

    // ---- likes and follows ----

    /** FindLikeBean / ResponseBean: op 1 likes, 0 unlikes type:target_id; data.id is the new status. */
    Reply like(Req req) {
        String type = req.require("type"), target = req.require("target_id"), op = req.require("op");
        if (!op.equals("0") && !op.equals("1")) throw new ApiError(Reply.BAD_PARAM, "参数 op 不正确");
        state.setLike(type, target, me(req), op.equals("1"));
        return Reply.envelope(200, Reply.OK, op.equals("1") ? "已喜欢" : "已取消", Reply.obj("id", Long.parseLong(op)));
    }

    /** FollowBean: type 1 follows, 2 unfollows handle_account_id; data.follow_status is the new state. */
    Reply handleFollow(Req req) {
        String type = req.require("type"), target = req.require("handle_account_id"), me = me(req);
        if (!type.equals("1") && !type.equals("2")) throw new ApiError(Reply.BAD_PARAM, "参数 type 不正确");
        if (person(target) == null) throw new ApiError(Reply.BAD_PARAM, "用户不存在");
        if (target.equals(me)) throw new ApiError(Reply.BAD_PARAM, "不能关注自己");
        state.setFollow(me, target, type.equals("1"));
        return Reply.envelope(200, Reply.OK, type.equals("1") ? "关注成功" : "已取消关注",
                Reply.obj("follow_status", followStatus(me, target)));
    }

    // ---- product, topics, comments ----

    Reply product(Req req) {
        JsonObject p = obj("product");
        JsonObject b = p.getAsJsonObject("banner");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject i : list(p, "list")) list.add(Reply.obj("image", image(Seed.str(i, "image", "")), "url", Seed.str(i, "url", "")));
        return Reply.ok(Reply.obj("title", Seed.str(p, "title", ""), "subtitle", Seed.str(p, "subtitle", ""),
                "banner", Reply.obj("image", image(Seed.str(b, "image", "")), "url", Seed.str(b, "url", "")), "product_list", list));
    }

    /** product Image shape {image_url, image_width, image_height} (dp: half the pixels). */
    private Map<String, Object> image(String key) {
        int[] wh = Seed.size(state.file(key));
        return Reply.obj("image_url", state.fileUrl(key), "image_width", wh[0], "image_height", wh[1]);
    }

    private Map<String, Object> imageStrings(String key) {
        int[] wh = Seed.size(state.file(key));
        String u = state.fileUrl(key);
        return Reply.obj("image_id", key, "image_original", u, "image_middle", u, "image_thumbnail", u,
                "image_width", String.valueOf(wh[0]), "image_height", String.valueOf(wh[1]));
    }

    private JsonObject topic(String id) {
        for (JsonObject t : list(seed(), "topics")) if (Seed.str(t, "topic_id", "").equals(id)) return t;
        return null;
    }

    private List<Map<String, Object>> topicComments(String topicId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : state.comments()) {
            if (TOPIC_COMMENT.equals(c.get("comment_type")) && (topicId == null || topicId.equals(String.valueOf(c.get("relation_id"))))) out.add(c);
        }
        Collections.reverse(out);
        return out;
    }

    /** A topic as both TalkItem and TopicItem read it; last_time: its latest comment (or 0). */
    private Map<String, Object> topicItem(JsonObject t) {
        String id = Seed.str(t, "topic_id", "");
        List<Map<String, Object>> comments = topicComments(id);
        Map<String, Object> img = imageStrings(Seed.str(t, "image", ""));
        img.put("type", 1);
        List<Map<String, Object>> images = new ArrayList<>();
        images.add(img);
        long last = comments.isEmpty() ? 0 : (Long) comments.get(0).get("ctime");
        return Reply.obj("topic_id", id, "gls_id", id, "topic_title", Seed.str(t, "title", ""),
                "topic_abstract", Seed.str(t, "abstract", ""), "topic_discuss_title", Seed.str(t, "discuss_title", ""),
                "content", comments.isEmpty() ? "" : comments.get(0).get("content"), "topic_url", topicUrl(id),
                "topic_image_list", images, "image_info", img, "comment_count", comments.size(),
                "is_hot", Seed.num(t, "is_hot", 0), "ctime", last == 0 ? "" : timeText(last));
    }

    /** TalkDataBean / TopicBean: the topics, most recently discussed first, with the header of the talk tab. */
    Reply topics(Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject t : list(seed(), "topics")) out.add(topicItem(t));
        List<Map<String, Object>> sorted = new ArrayList<>(out);
        sorted.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
        Set<Object> people = new HashSet<>();
        for (Map<String, Object> c : topicComments(null)) people.add(c.get("account_id"));
        JsonObject top = obj("talk_top");
        long now = state.now();
        Map<String, Object> page = page(sorted, req, 20);
        page.put("top_info", Reply.obj("area_text", Seed.str(top, "area_text", ""), "day_text", day(now, "dd"),
                "month_text", day(now, "M月"), "people_text", people.size() + "人正在聊",
                "search_placeholder", Seed.str(top, "search_placeholder", ""), "weather_info", icon(Seed.str(top, "weather", "")),
                "logo_info", icon(Seed.str(top, "logo", "")), "banner_info", icon(Seed.str(top, "banner", "")),
                "search_icon", icon(Seed.str(top, "search", ""))));
        return Reply.ok(page);
    }

    private long lastTime(Map<String, Object> topicItem) {
        List<Map<String, Object>> c = topicComments((String) topicItem.get("topic_id"));
        return c.isEmpty() ? 0 : (Long) c.get(0).get("ctime");
    }

    /** TopicParticipateBean: the topics the asker commented on, latest first. */
    Reply myTopics(Req req) {
        String me = me(req);
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> c : topicComments(null)) {
            String t = String.valueOf(c.get("relation_id"));
            if (me.equals(String.valueOf(c.get("account_id"))) && !ids.contains(t) && topic(t) != null) ids.add(t);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) out.add(topicItem(topic(id)));
        return Reply.ok(page(out, req, 20));
    }

    /** ResponseBean<CommentBean>: a topic's comments (thread_id), or every topic's, newest first. */
    Reply commentArea(Req req) {
        String thread = req.param("thread_id");
        if (thread != null && topic(thread) == null) throw new ApiError(Reply.BAD_PARAM, "话题不存在");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : topicComments(thread)) out.add(commentItem(c));
        Map<String, Object> page = page(out, req, 20);
        page.put("total", String.valueOf(out.size()));
        return Reply.ok(page);
    }

    private Map<String, Object> commentById(String id) {
        for (Map<String, Object> c : state.comments()) if (id.equals(c.get("id"))) return c;
        return null;
    }

    /** The home CommentItem shape of a stored topic comment. */
    private Map<String, Object> commentItem(Map<String, Object> c) {
        String author = String.valueOf(c.get("account_id")), topicId = String.valueOf(c.get("relation_id"));
        Map<String, Object> p = person(author);
        JsonObject t = topic(topicId);
        Map<String, Object> reply = c.get("reply_id") == null || "0".equals(c.get("reply_id")) ? null : commentById(String.valueOf(c.get("reply_id")));
        Map<String, Object> replyTo = reply == null ? null : person(String.valueOf(reply.get("account_id")));
        Map<String, Object> img = icon(t == null ? "" : Seed.str(t, "image", ""));
        img.put("link", topicUrl(topicId));
        return Reply.obj("id", c.get("id"), "account_id", author, "avatar", p == null ? "" : p.get("avatar"),
                "nick_name", p == null ? "" : p.get("nick_name"), "content", c.get("content"), "image_info", img,
                "link", topicUrl(topicId), "relation_id", topicId, "personal_link", personalLink(author), "relation_type", 1,
                "replay_nick_name", replyTo == null ? null : replyTo.get("nick_name"),
                "reply_account_id", replyTo == null ? null : replyTo.get("account_id"),
                "thread_id", Integer.parseInt(topicId), "time_text", timeText((Long) c.get("ctime")),
                "target_url", topicUrl(topicId), "jump_url", topicUrl(topicId));
    }

    /**
     * TopicNotifyBean: reminders of the asker: others' comments on a topic after the asker joined it,
     * and replies to the asker's comments, newest first; each is unread (is_read 0) the first time it is listed.
     */
    Reply reminders(Req req) {
        String me = me(req);
        Map<String, Long> joined = new HashMap<>();
        List<Map<String, Object>> all = topicComments(null);
        for (Map<String, Object> c : all) {
            if (me.equals(String.valueOf(c.get("account_id")))) joined.merge(String.valueOf(c.get("relation_id")), (Long) c.get("ctime"), Math::min);
        }
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> c : all) {
            if (me.equals(String.valueOf(c.get("account_id")))) continue;
            Map<String, Object> reply = c.get("reply_id") == null || "0".equals(c.get("reply_id")) ? null : commentById(String.valueOf(c.get("reply_id")));
            boolean toMe = reply != null && me.equals(String.valueOf(reply.get("account_id")));
            Long since = joined.get(String.valueOf(c.get("relation_id")));
            if (toMe || (since != null && (Long) c.get("ctime") >= since)) mine.add(c);
        }
        Map<String, Object> page = page(mine, req, 20);
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (state) {
            Set<String> read = readReminders.computeIfAbsent(req.account.id, k -> new HashSet<>());
            for (Object o : (List<?>) page.get("list")) {
                @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
                Map<String, Object> item = commentItem(c);
                String author = String.valueOf(c.get("account_id")), topicId = String.valueOf(c.get("relation_id"));
                Map<String, Object> p = person(author);
                JsonObject t = topic(topicId);
                out.add(Reply.obj("msg_id", c.get("id"), "content", c.get("content"), "is_read", read.contains((String) c.get("id")) ? 1 : 0,
                        "time", String.valueOf((Long) c.get("ctime") / 1000), "time_text", item.get("time_text"),
                        "reply_account_info", item.get("replay_nick_name") == null ? null
                                : Reply.obj("nick_name", item.get("replay_nick_name"), "reply_account_id", item.get("reply_account_id")),
                        "target_info", Reply.obj("target_content", t == null ? "" : Seed.str(t, "title", ""),
                                "target_link", topicUrl(topicId), "target_type", 1),
                        "rolling_to_comment", 0, "personal_link", personalLink(author),
                        "trigger_account_info", Reply.obj("account_id", author, "avatar", p == null ? "" : p.get("avatar"),
                                "nick_name", p == null ? "" : p.get("nick_name"), "company", p == null ? "" : p.get("company"),
                                "job", p == null ? "" : p.get("job"), "is_show_company", 1, "is_show_job", 1)));
                read.add((String) c.get("id"));
            }
        }
        JsonObject e = obj("empty");
        page.put("list", out);
        page.put("empty_info", Reply.obj("empty_text", Seed.str(e, "notify", ""), "image_url", url(e, "image")));
        return Reply.ok(page);
    }

    // ---- find ----

    /** ResponseBean<FindItemData>: the seed photo posts with the asker's like states. */
    Reply findFeed(Req req) {
        JsonObject f = obj("find");
        String me = me(req);
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonObject post : list(f, "list")) {
            String author = authorId(Seed.str(post, "author", ""));
            Map<String, Object> p = person(author);
            int id = Seed.num(post, "id", 0);
            List<Map<String, Object>> items = new ArrayList<>();
            boolean liked = false;
            for (JsonObject ph : list(post, "photos")) {
                List<Map<String, Object>> tags = new ArrayList<>();
                for (JsonObject g : list(ph, "tags")) {
                    tags.add(Reply.obj("goods_id", Seed.str(g, "goods_id", ""), "goods_name", Seed.str(g, "goods_name", ""),
                            "goods_price", Seed.str(g, "goods_price", ""), "goods_link", Seed.str(g, "goods_link", ""),
                            "image_id", Seed.str(g, "image", ""), "image_info", imageStrings(Seed.str(g, "image", ""))));
                }
                liked |= state.liked(FIND_LIKE, String.valueOf(id), me);
                items.add(Reply.obj("id", Seed.num(ph, "id", 0), "feed_id", id, "item_type", 1, "item_value", "",
                        "image_info", imageStrings(Seed.str(ph, "image", "")), "has_tag", tags.isEmpty() ? 0 : 1, "tag_image", "",
                        "tag_info", Reply.obj("tag_list", tags, "tag_title", "TA的好物", "tag_type", 1), "ctime", ""));
            }
            JsonObject icons = obj("feed_icons");
            out.add(Reply.obj("id", id, "ctime", "", "item_list", items, "like_status", liked ? 1 : 0,
                    "like_image", url(icons, "like"), "unlike_image", url(icons, "unlike"),
                    "account_info", Reply.obj("account_id", author, "nick_name", p.get("nick_name"), "job", p.get("job"),
                            "personal_link", personalLink(author), "is_auth", 0, "need_greet", 0, "sex", 0)));
        }
        Map<String, Object> page = page(out, req, 20);
        page.put("title", Seed.str(f, "title", ""));
        page.put("slogan", Seed.str(f, "slogan", ""));
        page.put("logo", url(f, "logo"));
        page.put("time", day(state.now(), "M月d日"));
        JsonObject ph = f.getAsJsonObject("photograph");
        page.put("photograph", Reply.obj("title", Seed.str(ph, "title", ""), "jump_url", Seed.str(ph, "jump_url", "")));
        return Reply.ok(page);
    }

    /** FindHeadBannerBean for banner_type 1 (the find page); other banner types belong to other screens. */
    Reply banners(Req req) {
        String type = req.require("banner_type");
        List<Map<String, Object>> out = new ArrayList<>();
        if (type.equals("1")) {
            for (JsonObject b : list(obj("find"), "banners")) {
                out.add(Reply.obj("id", Seed.num(b, "id", 0), "title", Seed.str(b, "title", ""), "content_type", Seed.num(b, "content_type", 1),
                        "content_id", String.valueOf(Seed.num(b, "id", 0)), "content_info", imageStrings(Seed.str(b, "image", "")),
                        "jump_type", 1, "jump_url", Seed.str(b, "jump_url", ""), "need_login", 0));
            }
        }
        return Reply.ok(Reply.obj("list", out));
    }

    // ---- search ----

    /**
     * ResponseBean<NewSearchBean>: users whose name holds nick_name (an empty one finds nobody), paged; "-1": the asker.
     * Each carries its video posts (recommend_list) as the home feed shows them.
     */
    Reply searchUser(Req req) {
        String q = req.param("nick_name", "").trim().toLowerCase(Locale.ROOT);
        String me = me(req);
        List<Map<String, Object>> out = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Map<String, Object> p : people()) {
                if (p == null || !String.valueOf(p.get("nick_name")).toLowerCase(Locale.ROOT).contains(q)) continue;
                String id = (String) p.get("account_id");
                List<Map<String, Object>> videos = new ArrayList<>();
                for (JsonObject f : list(seed(), "feed")) if (id.equals(authorId(Seed.str(f, "author", "")))) videos.add(feedItem(f, me));
                out.add(Reply.obj("account_id", id, "avatar", p.get("avatar"), "nick_name", p.get("nick_name"),
                        "introduction", p.get("introduction"), "personal_link", personalLink(id),
                        "follow_status", id.equals(me) ? "-1" : followStatus(me, id), "recommend_list", videos));
            }
        }
        Map<String, Object> page = page(out, req, 20);
        page.put("tips", Reply.obj("content", "", "mark", ""));
        return Reply.ok(page);
    }
}

// Stand-in for the app's own server, which can't be had: written for this project, state in memory.
package com.quanedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Endpoints of posts ("inspirations"), comments and media (ui/inspiration's InspirationApi and
 * CommentApi). Posts, coins, shields and uploaded media live here; comments, likes and follows are
 * kept in State, which other areas share (like/create and handle_follow are HomeHandlers'). Seed:
 * seed-posts.json beside this class. comment_type 2 comments are on posts (and on the home feed's
 * videos); comments of other types are kept as they come.
 */
public final class PostHandlers {
    static final String SEED = "seed-posts.json";
    static final int DELETED = 41507576;

    static final class Media {
        long id, owner;
        int type; // 1 image, 2 video
        String key, hash, persistentId;
        int width, height, size;
    }

    static final class Post {
        long id, author, ctime;
        String description;
        final List<Media> items = new ArrayList<>();
        boolean deleted;
        final List<String[]> coins = new ArrayList<>(); // {id, coin, delay}
    }

    private final State state;
    private JsonObject seed;
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Media> media = new HashMap<>();
    private final Map<Long, Set<Long>> shielded = new HashMap<>();
    private final Map<Long, Set<String>> collected = new HashMap<>();
    private final Map<Long, Double> harvested = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private long nextPost = 1001, nextMedia = 9001;

    public PostHandlers(State state) {
        this.state = state;
        state.posts = this;
    }

    public void register(Router r) {
        r.get("/api/v1/inspiration/feed", false, this::feed);
        r.get("/api/v1/feed/detail", false, this::detail);
        r.post("/api/v1/feed/delete", true, this::deletePost);
        r.get("/api/v1/comment/search", false, this::commentSearch);
        r.get("/api/v1/comment/reply", false, this::commentReplies);
        r.get("/api/v1/comment/bulk", false, this::commentBulk);
        r.post("/api/v1/comment/create", true, this::commentCreate);
        r.post("/api/v1/comment/delete", true, this::commentDelete);
        r.post("/api/v1/report/create", true, this::report);
        r.get("/api/v1/account/recommend_friends", false, this::recommendFriends);
        r.get("/api/v1/inspiration/get_create_image", true, this::createImage);
        r.get("/api/v1/image/get_qiniu_uptoken", true, this::imageToken);
        r.post("/api/v1/image/get_image_id", true, this::imageId);
        r.get("/api/v1/fex/forward", true, this::forwardGet);
        r.post("/api/v1/fex/forward", true, this::forwardPost);
        r.post("/api/v1/inspiration/create_feed", true, this::createFeed);
        r.get("/api/v1/user_wallet/get_inspiration_coin", false, this::coins);
        r.post("/api/v1/user_wallet/harvest_inspiration_coins", true, this::harvest);
    }

    // ---- for other areas and tests (hold no other lock when calling) ----

    /** Ids of the visible posts, newest first. */
    public List<Long> postIds() {
        synchronized (state) {
            seeded();
            List<Long> out = new ArrayList<>();
            for (Post p : visible(null)) out.add(p.id);
            return out;
        }
    }

    /** A post as the feeds show it (InspirationFeedItem) for viewer (may be null), or null when gone. */
    public Map<String, Object> feedItem(long postId, Account viewer) {
        synchronized (state) {
            seeded();
            Post p = posts.get(postId);
            return p == null || p.deleted ? null : feedItem(p, viewer);
        }
    }

    /** Publishes a post of author's now with one stored image (as create_feed does); its id. */
    public long addPost(long author, String description, String imageKey) {
        synchronized (state) {
            seeded();
            Post p = newPost(author, description, state.now());
            p.items.add(image(author, imageKey, 0, 0));
            return p.id;
        }
    }

    /** Takes a post away (as feed/delete does, without its author's check). */
    public void removePost(long postId) {
        synchronized (state) {
            seeded();
            posts.get(postId).deleted = true;
        }
    }

    /** Inspiration coins an account collected from posts (its wallet's share from this area). */
    public double coinsHarvested(long accountId) {
        synchronized (state) {
            Double d = harvested.get(accountId);
            return d == null ? 0 : d;
        }
    }

    public List<Map<String, Object>> reports() {
        synchronized (state) {
            return new ArrayList<>(reports);
        }
    }

    // ---- seed ----

    private JsonObject s(String name) {
        return seed.getAsJsonObject(name);
    }

    private String text(String name) {
        return Seed.str(s("texts"), name, "");
    }

    /** Loads seed-posts.json once the server runs (its URLs need the base): images, authors, posts, comments. */
    private void seeded() {
        if (seed != null) return;
        seed = Seed.load(SEED, state.baseUrl);
        Seed.makeImages(state, s("images"));
        List<Account> authors = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("authors")) {
            JsonObject o = e.getAsJsonObject();
            Account a = state.findOrCreateAccount(Seed.str(o, "mobile", ""), state.fileUrl(Seed.str(o, "avatar", "")));
            a.nickName = Seed.str(o, "nick_name", a.nickName);
            a.job = Seed.str(o, "job", "");
            authors.add(a);
        }
        List<Post> seeded = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = newPost(authors.get(o.get("author").getAsInt()).id, Seed.str(o, "description", ""),
                    state.now() - Seed.num(o, "minutes_ago", 0) * 60000L);
            for (JsonElement k : o.getAsJsonArray("images")) p.items.add(image(p.author, k.getAsString(), 0, 0));
            seeded.add(p);
        }
        List<Map<String, Object>> made = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> parent = o.has("reply_to") ? made.get(o.get("reply_to").getAsInt()) : null;
            made.add(state.addComment(Reply.obj("comment_type", "2", "relation_id", String.valueOf(seeded.get(o.get("post").getAsInt()).id),
                    "account_id", String.valueOf(authors.get(o.get("author").getAsInt()).id), "content", Seed.str(o, "content", ""),
                    "reply_id", parent == null ? "0" : parent.get("id"), "to_reply_id", "0")));
        }
    }

    private Post newPost(long author, String description, long ctime) {
        Post p = new Post();
        p.id = nextPost++;
        p.author = author;
        p.description = description;
        p.ctime = ctime;
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("coins")) {
            JsonObject c = e.getAsJsonObject();
            p.coins.add(new String[]{p.id + "_" + (++i), Seed.str(c, "coin", "1"), Seed.str(c, "delay", "0")});
        }
        posts.put(p.id, p);
        return p;
    }

    private Media image(long owner, String key, int width, int height) {
        Media m = new Media();
        m.id = nextMedia++;
        m.owner = owner;
        m.type = 1;
        m.key = key;
        State.StoredFile f = state.file(key);
        int[] wh = Seed.size(f);
        m.width = wh[0] > 0 ? wh[0] : width;
        m.height = wh[1] > 0 ? wh[1] : height;
        m.hash = f == null ? "" : f.hash;
        m.size = f == null ? 0 : f.bytes.length;
        media.put(m.id, m);
        return m;
    }

    // ---- links, texts, shapes ----

    private String scheme(String key, Object... kv) {
        try {
            return "xiaozhuo://" + key + ".xiaozhuo?json_params=" + URLEncoder.encode(Reply.GSON.toJson(Reply.obj(kv)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String personalLink(Object accountId) {
        return scheme("open_personal_homepage", "target_account_id", String.valueOf(accountId));
    }

    static String count(int n) {
        return n >= 10000 ? String.format("%.1fw", n / 10000.0) : String.valueOf(n);
    }

    private String timeText(long t) {
        long m = (state.now() - t) / 60000;
        if (m < 1) return "刚刚";
        if (m < 60) return m + "分钟前";
        if (m < 24 * 60) return (m / 60) + "小时前";
        if (m < 7 * 24 * 60) return (m / 1440) + "天前";
        return new SimpleDateFormat("MM-dd").format(new Date(t));
    }

    /** ImageInfo of the feeds (inspirationlist.ImageInfo: sizes as numbers). */
    private Map<String, Object> imageInfo(String key, int width, int height) {
        State.StoredFile f = state.file(key);
        String url = state.fileUrl(key);
        return Reply.obj("image_id", f == null ? "" : f.hash, "image_original", url, "image_middle", url,
                "image_thumbnail", url, "image_webp", url, "image_width", width, "image_height", height);
    }

    private Map<String, Object> icon(String name) {
        String key = Seed.str(s("icons"), name, "");
        int[] wh = Seed.size(state.file(key));
        return imageInfo(key, wh[0], wh[1]);
    }

    private Map<String, Object> videoInfo(Media m) {
        if (m == null) {
            return Reply.obj("video_id", 0, "video_first_frame", "", "video_gif_preview_path", "", "video_mp4_path", "",
                    "video_mp4_preview_path", "", "image_webp", "", "video_original_width", 0, "video_original_height", 0,
                    "video_original_path", "");
        }
        String url = state.fileUrl(m.key), cover = state.fileUrl("posts/video_cover.png");
        return Reply.obj("video_id", m.id, "video_first_frame", cover, "video_gif_preview_path", cover, "video_mp4_path", url,
                "video_mp4_preview_path", url, "image_webp", cover, "video_original_width", m.width,
                "video_original_height", m.height, "video_original_path", url, "video_path", url);
    }

    private List<Map<String, Object>> itemList(Post p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Media m : p.items) {
            Map<String, Object> video = videoInfo(m.type == 2 ? m : null);
            out.add(Reply.obj("item_type", m.type, "image_info", m.type == 1 ? imageInfo(m.key, m.width, m.height) : imageInfo("", 0, 0),
                    "video_info", video, "cover_video_info", video));
        }
        return out;
    }

    /** "1" not followed, "2" followed, "3" each other; "-1" oneself. */
    private String followStatus(Account viewer, long other) {
        if (viewer == null) return "1";
        if (viewer.id == other) return "-1";
        if (!follows(viewer.id, other)) return "1";
        return follows(other, viewer.id) ? "3" : "2";
    }

    private boolean follows(long follower, long target) {
        return state.follows(String.valueOf(follower), String.valueOf(target));
    }

    private Map<String, Object> shareInfo(Post p, Account author) {
        String image = p.items.isEmpty() || p.items.get(0).type != 1 ? state.fileUrl("posts/video_cover.png") : state.fileUrl(p.items.get(0).key);
        return shareInfo(text("share_title"), text("share_title"), p.description, image, state.baseUrl + "h5/inspiration/" + p.id,
                avatar(author), author.nickName, ctime(p.ctime));
    }

    /** ShareInfo of a post or a feed video (its share page url), with the card the share view draws. */
    static Map<String, Object> shareInfo(String title, String topTitle, String desc, String image, String url,
                                         Object avatar, Object nickName, String ctime) {
        return Reply.obj("share_title", title, "share_desc", desc, "share_icon", image,
                "share_url", url, "share_type", 0, "is_card", 1, "top_title", topTitle,
                "share_card", Reply.obj("avatar", avatar, "nick_name", nickName, "ctime", ctime,
                        "image_url", image, "mark", "", "share_desc", desc, "share_url", url));
    }

    private static String ctime(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private String reportLink(int targetType, Object id) {
        return state.baseUrl + "h5/report?target_type=" + targetType + "&target_id=" + id;
    }

    private Map<String, Object> feedItem(Post p, Account viewer) {
        Account a = state.account(p.author);
        String follow = followStatus(viewer, p.author);
        boolean self = "-1".equals(follow);
        int likeNum = state.likeCount("xz_feed", String.valueOf(p.id));
        boolean liked = viewer != null && state.liked("xz_feed", String.valueOf(p.id), String.valueOf(viewer.id));
        int commentNum = commentsOf("2", String.valueOf(p.id)).size();
        List<Map<String, Object>> preview = new ArrayList<>();
        for (Map<String, Object> c : page(topLevel("2", String.valueOf(p.id)), 1, 2)) preview.add(commentItem(c, viewer));
        return Reply.obj("id", String.valueOf(p.id), "feed_type", 1, "description", p.description, "title", "",
                "image_title", "", "is_jump", 0, "jump_type", 0, "jump_url", "", "stick_order", 0,
                "detail_link", scheme("open_inspiration_detail", "topic_id", String.valueOf(p.id), "type", 2),
                "account_info", Reply.obj("account_id", String.valueOf(a.id), "avatar", avatar(a), "nick_name", a.nickName,
                        "personal_link", personalLink(a.id), "need_greet", self ? 0 : 1, "need_follow", self ? 0 : 1,
                        "need_send_gift", 0, "greet_link", scheme("say_greets", "account_id", String.valueOf(a.id))),
                "item_list", itemList(p), "like_status", liked ? 1 : 0, "like_num", likeNum, "like_num_text", count(likeNum),
                "follow_status", "1".equals(follow) ? 1 : 2,
                "favorite_image_info", icon("favorite"), "un_favorite_image_info", icon("un_favorite"),
                "follow_image_info", icon("follow"), "un_follow_image_info", icon("un_follow"),
                "comment_image_info", icon("comment"), "share_image_info", icon("share"),
                "gift_image_info", icon("gift"), "more_image_info", icon("more"),
                "comment_num", commentNum, "comment_num_text", count(commentNum), "time_text", timeText(p.ctime),
                "comment_list", preview, "share_info", shareInfo(p, a), "report_link", reportLink(2, p.id));
    }

    /** Posts a viewer may see, newest first: not deleted, not shielded by the viewer. */
    private List<Post> visible(Account viewer) {
        Set<Long> hidden = viewer == null ? null : shielded.get(viewer.id);
        List<Post> out = new ArrayList<>();
        for (Post p : posts.values()) if (!p.deleted && (hidden == null || !hidden.contains(p.id))) out.add(p);
        out.sort((x, y) -> x.ctime != y.ctime ? Long.compare(y.ctime, x.ctime) : Long.compare(y.id, x.id));
        return out;
    }

    private static <T> List<T> page(List<T> all, int p, int size) {
        int from = Math.max(0, (p - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private Post post(String id) {
        Post p;
        try {
            p = posts.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null || p.deleted) throw new ApiError(DELETED, text("deleted"));
        return p;
    }

    // ---- posts ----

    /** InspirationFeedData: type 1 every post, type 2 posts of the accounts the viewer follows; time pins later pages. */
    Reply feed(Req req) {
        int p = Math.max(1, req.intParam("p", 1)), size = Math.max(1, req.intParam("size", 20));
        boolean following = "2".equals(req.param("type"));
        synchronized (state) {
            seeded();
            long time = req.param("time") == null ? state.now() : parseTime(req.param("time"));
            List<Post> all = new ArrayList<>();
            for (Post x : visible(req.account)) {
                if (x.ctime > time) continue;
                if (following && (req.account == null || !follows(req.account.id, x.author))) continue;
                all.add(x);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Post x : page(all, p, size)) list.add(feedItem(x, req.account));
            String empty = !following ? text("no_inspiration_text") : req.account == null ? text("login_follow_text") : text("no_follow_text");
            return Reply.ok(Reply.obj("list", list, "p", p, "size", size, "total", all.size(),
                    "next", p * size < all.size() ? 1 : 0, "time", String.valueOf(time), "no_inspiration_text", empty));
        }
    }

    private static long parseTime(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 time 不正确");
        }
    }

    /** InspirationDetailData; a deleted or unknown post answers 41507576 with the text the screen shows. */
    Reply detail(Req req) {
        synchronized (state) {
            seeded();
            Post p = post(req.require("id"));
            Account a = state.account(p.author);
            String follow = followStatus(req.account, p.author);
            boolean self = "-1".equals(follow);
            int likeNum = state.likeCount("xz_feed", String.valueOf(p.id));
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> i : itemList(p)) {
                i.remove("cover_video_info");
                items.add(i);
            }
            return Reply.ok(Reply.obj("id", String.valueOf(p.id), "feed_type", 1, "description", p.description,
                    "ctime", ctime(p.ctime), "title", "", "image_title", "", "jump_type", 0, "jump_url", "",
                    "gls_info", Reply.obj("component_data", "", "component_tree", "", "router_id", ""),
                    "account_info", Reply.obj("account_id", String.valueOf(a.id), "avatar", avatar(a), "nick_name", a.nickName,
                            "follow_status", follow, "need_follow", self ? 0 : 1, "need_greet", self ? 0 : 1, "need_send_gift", 0,
                            "personal_link", personalLink(a.id), "greet_link", scheme("say_greets", "account_id", String.valueOf(a.id)),
                            "follow_image", state.fileUrl(Seed.str(s("icons"), "un_follow", "")),
                            "un_follow_image", state.fileUrl(Seed.str(s("icons"), "follow", "")),
                            "greet_image", state.fileUrl(Seed.str(s("icons"), "follow", "")),
                            "send_gift_image", state.fileUrl(Seed.str(s("icons"), "gift", ""))),
                    "item_list", items, "like_num", likeNum, "like_num_text", count(likeNum),
                    "like_status", req.account != null && state.liked("xz_feed", String.valueOf(p.id), String.valueOf(req.account.id)) ? "1" : "0",
                    "shield_text", self ? "" : text("shield_text"), "share_info", shareInfo(p, a),
                    "report_link", reportLink(2, p.id)));
        }
    }

    /** Only the author deletes a post; its comments go with it. */
    Reply deletePost(Req req) {
        synchronized (state) {
            seeded();
            Post p = post(req.require("id"));
            if (p.author != req.account.id) throw new ApiError(Reply.BAD_PARAM, "只能删除自己发布的灵感");
            p.deleted = true;
            for (Map<String, Object> c : commentsOf("2", String.valueOf(p.id))) state.removeComment(str(c, "id"));
        }
        return Reply.envelope(200, Reply.OK, text("delete_done"), null);
    }

    /** CreateFeedBean: description and the uploaded images (up to 3) or one video (feed_item_params). */
    Reply createFeed(Req req) {
        String description = req.param("description", "").trim();
        if (description.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "请填写此刻的想法");
        if (description.length() > 120) throw new ApiError(Reply.BAD_PARAM, "想法最多120字");
        JsonArray items;
        try {
            items = JsonParser.parseString(req.require("feed_item_params")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 feed_item_params 不正确");
        }
        synchronized (state) {
            seeded();
            List<Media> chosen = new ArrayList<>();
            for (JsonElement e : items) {
                if (!e.isJsonObject()) throw new ApiError(Reply.BAD_PARAM, "请上传图片或者视频");
                JsonObject o = e.getAsJsonObject();
                Media m;
                try {
                    m = media.get(Long.parseLong(Seed.str(o, "item_value", "")));
                } catch (NumberFormatException ex) {
                    m = null;
                }
                if (m == null || m.owner != req.account.id || !String.valueOf(m.type).equals(Seed.str(o, "item_type", "")))
                    throw new ApiError(Reply.BAD_PARAM, "图片或视频未上传");
                chosen.add(m);
            }
            if (chosen.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "请上传图片或者视频");
            boolean video = chosen.get(0).type == 2;
            for (Media m : chosen) if ((m.type == 2) != video) throw new ApiError(Reply.BAD_PARAM, "图片和视频不能同时发布");
            if (video ? chosen.size() > 1 : chosen.size() > 3) throw new ApiError(Reply.BAD_PARAM, video ? "只能发布一段视频" : "最多三张图片");
            Post p = newPost(req.account.id, description, state.now());
            p.items.addAll(chosen);
            return Reply.ok(Reply.obj("id", p.id, "pop_type", "4", "success_info", text("success_info")));
        }
    }

    /** report_type 9 on target_type 2 with status 1 shields the post for the reporter; every report is kept. */
    Reply report(Req req) {
        String type = req.require("report_type"), targetType = req.require("target_type"), target = req.require("target_id");
        String status = req.param("status", "1");
        synchronized (state) {
            seeded();
            if ("2".equals(targetType)) {
                Post p = post(target);
                if ("9".equals(type)) {
                    if (p.author == req.account.id) throw new ApiError(Reply.BAD_PARAM, "不能屏蔽自己的灵感");
                    Set<Long> s = shielded.computeIfAbsent(req.account.id, k -> new HashSet<>());
                    if ("1".equals(status)) s.add(p.id);
                    else s.remove(p.id);
                }
            }
            reports.add(Reply.obj("account_id", req.account.id, "report_type", type, "target_type", targetType,
                    "target_id", target, "status", status, "reason", req.param("reason"), "time", state.now() / 1000));
        }
        return Reply.envelope(200, Reply.OK, text("report_done"), null);
    }

    // ---- comments (State's store: comment_type, relation_id, account_id, content, reply_id, to_reply_id; id, ctime) ----

    private static String str(Map<String, Object> c, String k) {
        Object v = c.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    private static boolean isTop(Map<String, Object> c) {
        return str(c, "reply_id").isEmpty() || "0".equals(str(c, "reply_id"));
    }

    private List<Map<String, Object>> commentsOf(String type, String relation) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : state.comments()) {
            if (type.equals(str(c, "comment_type")) && relation.equals(str(c, "relation_id"))) out.add(c);
        }
        return out;
    }

    /** Top-level comments, newest first. */
    private List<Map<String, Object>> topLevel(String type, String relation) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : commentsOf(type, relation)) if (isTop(c)) out.add(0, c);
        return out;
    }

    /** Replies of a top-level comment, oldest first. */
    private List<Map<String, Object>> replies(Map<String, Object> top) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : state.comments()) if (str(top, "id").equals(str(c, "reply_id"))) out.add(c);
        return out;
    }

    private Map<String, Object> comment(String id) {
        for (Map<String, Object> c : state.comments()) if (id.equals(str(c, "id"))) return c;
        throw new ApiError(Reply.BAD_PARAM, "评论不存在或已删除");
    }

    private Account account(String id) {
        try {
            return state.account(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String avatar(Account a) {
        String v = a == null ? null : a.avatar;
        if (v == null || v.isEmpty()) return state.fileUrl(Seed.str(state.seed, "default_avatar", ""));
        return v.startsWith("http") ? v : state.fileUrl(v);
    }

    /** CommentItem; top-level comments carry their first two replies. */
    private Map<String, Object> commentItem(Map<String, Object> c, Account viewer) {
        String id = str(c, "id"), author = str(c, "account_id");
        Account a = account(author);
        Map<String, Object> to = null;
        if (!str(c, "to_reply_id").isEmpty() && !"0".equals(str(c, "to_reply_id"))) {
            for (Map<String, Object> x : state.comments()) if (str(c, "to_reply_id").equals(str(x, "id"))) to = x;
        }
        Account toA = to == null ? null : account(str(to, "account_id"));
        Map<String, Object> parent = null;
        if (!isTop(c)) for (Map<String, Object> x : state.comments()) if (str(c, "reply_id").equals(str(x, "id"))) parent = x;
        int likeNum = state.likeCount("comment", id);
        long ctime = (Long) c.get("ctime");
        Map<String, Object> m = Reply.obj("id", id, "account_id", author, "avatar", avatar(a), "nick_name", a == null ? "" : a.nickName,
                "job", a == null ? "" : a.job, "position", a == null ? "" : a.company, "content", str(c, "content"),
                "create_time", ctime(ctime), "time_text", timeText(ctime), "like_num", likeNum, "like_num_text", count(likeNum),
                "like_status", viewer != null && state.liked("comment", id, String.valueOf(viewer.id)) ? "1" : "0",
                "reply_id", isTop(c) ? "0" : str(c, "reply_id"), "reply_account_id", parent == null ? "" : str(parent, "account_id"),
                "to_reply_account_id", to == null ? "" : str(to, "account_id"), "to_reply_nick_name", toA == null ? "" : toA.nickName,
                "to_reply_avatar", to == null ? "" : avatar(toA), "to_reply_job", toA == null ? "" : toA.job,
                "to_reply_position", toA == null ? "" : toA.company, "extra", Reply.obj("to_reply_id", to == null ? null : str(to, "id")),
                "status", "1", "page_info", "", "topic_id", str(c, "relation_id"), "feed_id", str(c, "relation_id"),
                "personal_link", personalLink(author), "report_link", reportLink(3, id));
        if (isTop(c)) {
            List<Map<String, Object>> rs = replies(c), shown = new ArrayList<>();
            for (Map<String, Object> r : page(rs, 1, 2)) shown.add(commentItem(r, viewer));
            m.put("replies", shown);
            m.put("replies_count", rs.size());
        } else {
            m.put("replies_count", 0);
        }
        return m;
    }

    private Map<String, Object> commentPage(List<Map<String, Object>> all, int p, int size, Account viewer, String type, String relation) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : page(all, p, size)) list.add(commentItem(c, viewer));
        return Reply.obj("list", list, "p", p, "size", size, "total", all.size(), "next", p * size < all.size() ? 1 : 0,
                "empty_text", text("empty_text"), "default_hint", text("default_hint"), "topic_id", relation,
                "comment_num", commentsOf(type, relation).size());
    }

    /** A post of this area, when relation is one, must still be there (comment_type 2 is the home feed's too). */
    private void checkRelation(String type, String relation) {
        if ("2".equals(type) && posts.containsKey(parseId(relation))) post(relation);
    }

    /** CommentItemData of a relation's top-level comments (from_inspiration: the feed's two-comment preview). */
    Reply commentSearch(Req req) {
        String relation = req.require("topic_id"), type = req.param("comment_type", "2");
        boolean preview = "1".equals(req.param("from_inspiration"));
        int p = preview ? 1 : Math.max(1, req.intParam("p", 1)), size = preview ? 2 : Math.max(1, req.intParam("size", 20));
        synchronized (state) {
            seeded();
            checkRelation(type, relation);
            return Reply.ok(commentPage(topLevel(type, relation), p, size, req.account, type, relation));
        }
    }

    /** CommentItemData of a top-level comment's replies, oldest first. */
    Reply commentReplies(Req req) {
        int p = Math.max(1, req.intParam("p", 1)), size = Math.max(1, req.intParam("size", 10));
        synchronized (state) {
            seeded();
            Map<String, Object> top = comment(req.require("comment_id"));
            return Reply.ok(commentPage(replies(top), p, size, req.account, str(top, "comment_type"), str(top, "relation_id")));
        }
    }

    /** List<CommentItem> of the comment ids asked (comma separated). */
    Reply commentBulk(Req req) {
        synchronized (state) {
            seeded();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : req.require("comment_id").split(",")) {
                for (Map<String, Object> c : state.comments()) if (id.trim().equals(str(c, "id"))) out.add(commentItem(c, req.account));
            }
            return Reply.ok(out);
        }
    }

    private static long parseId(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** {id, result}: a comment on relation_id, or with reply_id (its top-level comment) and to_reply_id (the reply answered) a reply. */
    Reply commentCreate(Req req) {
        String relation = req.require("relation_id"), type = req.param("comment_type", "2");
        String content = req.param("content", "").trim();
        if (content.isEmpty()) throw new ApiError(Reply.BAD_PARAM, "不能发送空白留言");
        if (content.length() > 500) throw new ApiError(Reply.BAD_PARAM, "留言最多500字");
        synchronized (state) {
            seeded();
            checkRelation(type, relation);
            String replyId = "0", toReplyId = "0";
            if (req.param("reply_id") != null) {
                Map<String, Object> top = comment(req.param("reply_id"));
                if (!isTop(top) || !relation.equals(str(top, "relation_id")) || !type.equals(str(top, "comment_type")))
                    throw new ApiError(Reply.BAD_PARAM, "回复的评论不存在");
                replyId = str(top, "id");
                if (req.param("to_reply_id") != null) {
                    Map<String, Object> to = comment(req.param("to_reply_id"));
                    if (!replyId.equals(str(to, "reply_id"))) throw new ApiError(Reply.BAD_PARAM, "回复的评论不存在");
                    toReplyId = str(to, "id");
                }
            }
            Map<String, Object> c = state.addComment(Reply.obj("comment_type", type, "relation_id", relation,
                    "account_id", String.valueOf(req.account.id), "content", content, "reply_id", replyId, "to_reply_id", toReplyId));
            return Reply.ok(Reply.obj("id", str(c, "id"), "result", text("comment_done")));
        }
    }

    /** The comment's author or the post's author deletes it; a top-level comment takes its replies along. */
    Reply commentDelete(Req req) {
        synchronized (state) {
            seeded();
            Map<String, Object> c = comment(req.require("comment_id"));
            Post p = "2".equals(str(c, "comment_type")) ? posts.get(parseId(str(c, "relation_id"))) : null;
            String me = String.valueOf(req.account.id);
            if (!me.equals(str(c, "account_id")) && (p == null || p.author != req.account.id))
                throw new ApiError(Reply.BAD_PARAM, "只能删除自己的评论");
            if (isTop(c)) for (Map<String, Object> r : replies(c)) state.removeComment(str(r, "id"));
            state.removeComment(str(c, "id"));
        }
        return Reply.envelope(200, Reply.OK, text("delete_done"), null);
    }

    // ---- people ----

    /** NewFriendData: authors the viewer does not follow yet, placed after feed row friends_position. */
    Reply recommendFriends(Req req) {
        synchronized (state) {
            seeded();
            Set<Long> seen = new LinkedHashSet<>();
            for (Post p : visible(req.account)) seen.add(p.author);
            List<Map<String, Object>> list = new ArrayList<>();
            for (long id : seen) {
                if (req.account != null && (id == req.account.id || follows(req.account.id, id))) continue;
                Account a = state.account(id);
                list.add(Reply.obj("account_id", String.valueOf(a.id), "avatar", avatar(a), "nick_name", a.nickName,
                        "introduction", a.job, "follow_status", "1", "personal_link", personalLink(a.id)));
            }
            return Reply.ok(Reply.obj("list", list, "position", Seed.num(s("texts"), "friends_position", 1),
                    "title", text("friends_title")));
        }
    }

    // ---- publishing and media ----

    /** InspirationGetData: the publish screen's texts and images. */
    Reply createImage(Req req) {
        synchronized (state) {
            seeded();
            JsonObject c = s("create");
            Map<String, Object> notice = Seed.imageInfo(state, Seed.str(c, "notice_image", ""));
            return Reply.ok(Reply.obj("title", Seed.str(c, "title", ""), "desc", Seed.str(c, "desc", ""),
                    "textarea_desc", Seed.str(c, "textarea_desc", ""),
                    "send_picture_image", state.fileUrl(Seed.str(c, "send_picture_image", "")),
                    "send_picture_text", Seed.str(c, "send_picture_text", ""),
                    "send_video_image", state.fileUrl(Seed.str(c, "send_video_image", "")),
                    "send_video_text", Seed.str(c, "send_video_text", ""),
                    "notice_image", Reply.obj("image_url", notice.get("image_original"), "image_width", notice.get("image_width"),
                            "image_height", notice.get("image_height")),
                    "first_block", c.get("first_block")));
        }
    }

    /** ResponseBean<String>: an upload token for images. */
    Reply imageToken(Req req) {
        return Reply.ok(UploadHandler.issueToken(state, "xz-images", 3600));
    }

    /** QiniuImageInfo of an uploaded image: image_hash names it, image_path carries its key after the host. */
    Reply imageId(Req req) {
        String hash = req.require("image_hash"), path = req.require("image_path");
        String key;
        try {
            key = new URI(path).getRawPath();
        } catch (Exception e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 image_path 不正确");
        }
        key = key != null && key.startsWith("/") ? Signer.decode(key.substring(1)) : "";
        synchronized (state) {
            seeded();
            State.StoredFile f = state.file(key);
            if (f == null || !f.hash.equals(hash)) throw new ApiError(Reply.BAD_PARAM, "图片未上传");
            Media m = image(req.account.id, key, req.intParam("image_width", 0), req.intParam("image_height", 0));
            return Reply.ok(Reply.obj("image_id", String.valueOf(m.id), "image_hash", m.hash, "image_path", state.fileUrl(key),
                    "image_width", m.width, "image_height", m.height, "image_size", m.size, "image_status", 1,
                    "image_ctime", String.valueOf(state.now() / 1000), "image_mtime", String.valueOf(state.now() / 1000)));
        }
    }

    /** The video service behind fex/forward: api/video/get_token gives {upload_token} (transcoding on upload). */
    Reply forwardGet(Req req) {
        if (!"api/video/get_token".equals(req.param("api"))) throw new ApiError(Reply.BAD_PARAM, "不支持的接口");
        return Reply.ok(Reply.obj("upload_token", UploadHandler.issueToken(state, "xz-videos", 3600, "avthumb/mp4")));
    }

    /** api/video/upload registers an uploaded video (params: {hash, key, persistent_id}) and answers VideoData. */
    Reply forwardPost(Req req) {
        if (!"api/video/upload".equals(req.param("api"))) throw new ApiError(Reply.BAD_PARAM, "不支持的接口");
        JsonObject o;
        try {
            o = JsonParser.parseString(req.require("params")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(Reply.BAD_PARAM, "参数 params 不正确");
        }
        String key = Seed.str(o, "key", ""), hash = Seed.str(o, "hash", "");
        synchronized (state) {
            seeded();
            State.StoredFile f = state.file(key);
            if (f == null || !f.hash.equals(hash)) throw new ApiError(Reply.BAD_PARAM, "视频未上传");
            Media m = new Media();
            m.id = nextMedia++;
            m.owner = req.account.id;
            m.type = 2;
            m.key = key;
            m.hash = hash;
            m.persistentId = Seed.str(o, "persistent_id", "");
            m.size = f.bytes.length;
            JsonArray wh = seed.getAsJsonArray("video_default_size");
            m.width = wh.get(0).getAsInt();
            m.height = wh.get(1).getAsInt();
            media.put(m.id, m);
            return Reply.ok(Reply.obj("video_id", String.valueOf(m.id), "video_key", key, "video_hash", hash,
                    "persistent_id", m.persistentId, "video_persistent_ops", "avthumb/mp4", "video_status", 1));
        }
    }

    // ---- coins ----

    /** CoinListData: the post's coins the viewer has not collected (none on one's own post, none signed out). */
    Reply coins(Req req) {
        synchronized (state) {
            seeded();
            Post p = post(req.require("target_id"));
            List<Map<String, Object>> list = new ArrayList<>();
            Set<String> mine = req.account == null ? null : collected.get(req.account.id);
            if (req.account != null && p.author != req.account.id) {
                int[] wh = Seed.size(state.file("posts/coin.png"));
                for (String[] c : p.coins) {
                    if (mine != null && mine.contains(c[0])) continue;
                    list.add(Reply.obj("coin_id", c[0], "coin", c[1], "coin_type", 1, "delay", Integer.parseInt(c[2]), "remark", "",
                            "coin_image", Reply.obj("image_url", state.fileUrl("posts/coin.png"), "image_width", wh[0], "image_height", wh[1])));
                }
            }
            return Reply.ok(Reply.obj("list", list, "p", 1, "size", list.size(), "total", list.size(), "next", 0));
        }
    }

    /** CollectResultData: one coin of the post, once per viewer; 4160160 when it is already collected. */
    Reply harvest(Req req) {
        String coinId = req.require("coin_id");
        synchronized (state) {
            seeded();
            Post p = post(req.require("target_id"));
            String[] coin = null;
            for (String[] c : p.coins) if (c[0].equals(coinId)) coin = c;
            if (coin == null) throw new ApiError(Reply.BAD_PARAM, "灵感币不存在");
            if (p.author == req.account.id) throw new ApiError(4160162, "不能收集自己灵感的灵感币");
            if (!collected.computeIfAbsent(req.account.id, k -> new HashSet<>()).add(coinId))
                throw new ApiError(4160160, "这个灵感币已经收集过了");
            double value = Double.parseDouble(coin[1]);
            harvested.merge(req.account.id, value, Double::sum);
            return Reply.ok(Reply.obj("coin", value, "msg", text("collect_msg").replace("{coin}", coin[1]),
                    "is_special", 0, "coin_type", 1));
        }
    }
}
